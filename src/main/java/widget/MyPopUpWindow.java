/*
 * Fills a caller-supplied view with one row per PopUpItem and reports the chosen row's tag through
 * OnPopupLtn. The two list constructors call setEvent for touch and focus settings, then setItems
 * builds the rows into secPopupBody. For the fund-project type, setItems instead binds items to
 * TextViews already in the view, found by tags "0", "1" and so on. Clicks reach onClick, which
 * forwards the tag and dismisses the window. The static myPopUp holds the last window built by a
 * list constructor.
 */
package widget;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.star.weiyoushejiao.R;

import java.util.ArrayList;

import org.selrivo.widget.PopUpItem;

public class MyPopUpWindow extends PopupWindow implements View.OnClickListener {
	public final static byte TYPE_FIEND_SETTING = 0;
	public final static byte TYPE_POPUP_COPY = 1;
	public final static byte TYPE_BAO_TRANS_TERM = 2;
	public final static byte TYPE_BAO_TRANS = 3;
	public final static byte TYPE_FUNDPROJECT_TYPES = 4;
	public final static byte TYPE_SHOP_ORDERFLD = 5;
	public final static byte TYPE_SHOP_ORDERLIST = 6;
	public final static byte TYPE_TRADE_INTERVAL = 7;
	private View mainView;
	private OnPopupLtn mPopupLtn;
	private final Context mCntx;
	private byte type;
	/**
	 * For check-mark types this is matched against the row position; for the fund-project type it
	 * is matched against each item's tag text.
	 */
	private int selIndex = 0;
	/**
	 * Shared by all instances: each list constructor overwrites it, while the int constructor
	 * leaves it as it was.
	 */
	public static MyPopUpWindow myPopUp;

	public MyPopUpWindow(Context context, View popView, byte type, ArrayList<PopUpItem> arrItems, int selIndex,
			OnPopupLtn popupLtn) {
		// Width fills the parent unless type is BAO_TRANS_TERM, which switches both dimensions to
		// wrap content below.
		super(popView, LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);

		if (type == MyPopUpWindow.TYPE_BAO_TRANS_TERM) {
			this.setWindowLayoutMode(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		} else if (type == MyPopUpWindow.TYPE_FUNDPROJECT_TYPES) {
			this.setWindowLayoutMode(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		}

		mainView = popView;
		mCntx = context;
		myPopUp = this;
		mPopupLtn = popupLtn;

		setEvent();
		// Must be set before setItems, which reads it to mark the selection; the other list
		// constructor leaves it at 0, so for check-mark types the first row is checked.
		this.selIndex = selIndex;
		setItems(type, arrItems);
	}

	public MyPopUpWindow(Context context, View popView, byte type, ArrayList<PopUpItem> arrItems,
			OnPopupLtn popupLtn) {
		super(popView, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		mainView = popView;
		mCntx = context;
		myPopUp = this;
		mPopupLtn = popupLtn;

		setEvent();
		setItems(type, arrItems);
	}
	/**
	 * Sets no content view, items or listener, and is not focusable.
	 */
	public MyPopUpWindow(Context context, int type) {
		super(context);
		mCntx = context;
		
		this.setWindowLayoutMode(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT); 
		setTouchable(true);
		setOutsideTouchable(true);
		// Outside touches dismiss the window only when a background is set, hence the empty
		// BitmapDrawable.
		setBackgroundDrawable(new BitmapDrawable());
	}

	public MyPopUpWindow setDismissLtn(final OnDismissListener dismissListener) {
		if (dismissListener != null) {
			setOnDismissListener(dismissListener);
		}
		return MyPopUpWindow.this;
	}

	public static MyPopUpWindow Instance() {
		return myPopUp;
	}

	/**
	 * 事件处理
	 */
	private void setEvent() {
		setTouchable(true);
		setFocusable(true);
		setOutsideTouchable(true);
		setBackgroundDrawable(new BitmapDrawable());
	}

	/**
	 * 设置菜单项
	 */
	private void setItems(byte type, ArrayList<PopUpItem> arrItems) {
		this.type = type;
		// Returns before removeAllViews, so rows from an earlier call stay in secPopupBody.
		if (arrItems == null || arrItems.size() == 0) {
			dismiss();
			return;
		}
		LinearLayout secPopupBody = null;
		LayoutInflater inflater = LayoutInflater.from(mCntx);
		// The fund-project layout holds fixed TextViews, so secPopupBody is only looked up and
		// used in the other branch.
		if (type != TYPE_FUNDPROJECT_TYPES) {
			secPopupBody = (LinearLayout) mainView.findViewById(R.id.secPopupBody);
			secPopupBody.removeAllViews();
		}
		mainView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dismiss();
			}
		});

		for (int i = 0; i < arrItems.size(); i++) {
			PopUpItem item = arrItems.get(i);
			View layout;
			if (type == TYPE_BAO_TRANS || type == TYPE_SHOP_ORDERLIST) {
				layout = inflater.inflate(R.layout.lyt_popup_item, null);
			} else if (type == TYPE_POPUP_COPY) {
				layout = inflater.inflate(R.layout.lyt_popup_copy, null);
			} else {

				layout = inflater.inflate(R.layout.lyt_popup_item, null);
			}

			if (type == TYPE_FUNDPROJECT_TYPES) {
				// If a tag is missing, the method returns and later items stay unbound; for
				// example, with three items but only tags "0" and "1", the third item is skipped.
				TextView tvItem = (TextView) mainView.findViewWithTag("" + i);
				if (tvItem == null) {
					return;
				}
				tvItem.setOnClickListener(this);
				tvItem.setText(item.title);
				// For example, selIndex 2 selects the item whose tag is "2", whatever its
				// position.
				if (arrItems.get(i).tag.equals("" + selIndex)) {
					tvItem.setSelected(true);
				} else {
					tvItem.setSelected(false);
				}
				// Becomes "index,itemTag", such as "1,A"; onClick splits it to recover the item
				// tag.
				tvItem.setTag(i + "," + arrItems.get(i).tag);
			} else {
				layout.findViewById(R.id.secPopUpItem).setOnClickListener(this);
				layout.findViewById(R.id.secPopUpItem).setTag(item.tag);

				try {
					// The icon is hidden when the id is not positive or the resource cannot be
					// found.
					if (item.drawbleId > 0) {
						final ImageView ivPopUpIcon = ((ImageView) layout.findViewById(R.id.ivPopUpIcon));
						ivPopUpIcon.setImageResource(item.drawbleId);
					} else {
						layout.findViewById(R.id.ivPopUpIcon).setVisibility(View.GONE);
					}
				}

				catch (Resources.NotFoundException e) {
					layout.findViewById(R.id.ivPopUpIcon).setVisibility(View.GONE);
				}

				final TextView tvText = ((TextView) layout.findViewById(R.id.tvPopUpText));
				tvText.setText(item.title);
				secPopupBody.addView(layout);

				// The icon view doubles as the check mark and overrides the visibility set above.
				// INVISIBLE keeps its space, so the texts stay aligned.
				if (type == MyPopUpWindow.TYPE_BAO_TRANS || type == MyPopUpWindow.TYPE_BAO_TRANS_TERM
						|| type == TYPE_SHOP_ORDERFLD || type == TYPE_SHOP_ORDERLIST) {
					// 这几种弹出窗体 text旁边会有一个选中勾
					if (selIndex == i) {
						layout.findViewById(R.id.ivPopUpIcon).setVisibility(View.VISIBLE);
					} else {
						layout.findViewById(R.id.ivPopUpIcon).setVisibility(View.INVISIBLE);
					}
				}
			}
		}
	}

	/**
	 * 菜单处理事件接口
	 */
	public interface OnPopupLtn {
		void onSelPopItem(String tag,byte PopUpType);
	}
	public interface OnPopupDismissLtn {
		void onDismiss();
	}

	public void showAsDropDown(View anchor, int xoff, int yoff, boolean animationStyle) {
		// Shows only when not already showing, and exceptions are swallowed, so a failed show
		// leaves the window hidden.
		if (!isShowing()) {
			try {
				// -1 selects the default animation and 0 turns animation off, set before it shows.
				setAnimationStyle(animationStyle ? -1 : 0);
				super.showAsDropDown(anchor, xoff, yoff);
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Unlike the drop-down variant, this has no isShowing check and no catch.
	 */
	public void showAtLocation(View parent, int gravity, int x, int y, boolean animationStyle) {
		setAnimationStyle(animationStyle ? -1 : 0);
		super.showAtLocation(parent, gravity, x, y);
	}

	public void update(View anchor, int xoff, int yoff, int width, int height) {
		// 更新弹出窗体的显示位置

		super.update(anchor, xoff, yoff, width, height);
	}

	public void onClick(View v) {

		// A click on secPopupBody dismisses here, then still goes on to the tag handling below.
		switch (v.getId()) {
		case R.id.secPopupBody:
			dismiss();
			break;
		default:
			break;
		}
		// A view without a tag only dismisses the window, with no callback.
		if (v.getTag() == null) {
			dismiss();
		} else {
			if (mPopupLtn != null) {
				if (type == TYPE_FUNDPROJECT_TYPES) {
					try {

						// A tag without a comma throws here, so no callback is made, but the popup
						// is still dismissed. An empty item tag is kept and sent as "".
						String tag = v.getTag().toString().split(",", -1)[1];
						mPopupLtn.onSelPopItem(tag,type);
					} catch (Exception ex) {
					}
				} else {
					mPopupLtn.onSelPopItem(v.getTag().toString(),type);
				}
			}
			dismiss();
		}
	}

	@Override
	public void dismiss() {
		super.dismiss();
	}
}

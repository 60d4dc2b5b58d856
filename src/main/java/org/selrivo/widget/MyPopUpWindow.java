/*
 * A PopupWindow that builds a list of choices from PopUpItem entries and reports the tapped item's
 * tag, with the popup type, to an OnPopupLtn. The item constructors set touch and focus flags,
 * store the listener, record themselves in the static myPopUp and call setItems. setItems either
 * inflates one row per item into secPopupBody or, for TYPE_FUNDPROJECT_TYPES, fills TextViews
 * already in the view that are tagged "0", "1" and so on. onClick passes the chosen tag to the
 * listener and then dismisses.
 */
package org.selrivo.widget;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.star.weiyoushejiao.R;

import java.util.ArrayList;

public class MyPopUpWindow extends PopupWindow implements View.OnClickListener {

	/**
	 * Popup types; each one selects the row layout, the window size mode and whether a selection
	 * marker is shown.
	 */
	public static final byte TYPE_FIEND_SETTING = 0;
	public static final byte TYPE_POPUP_COPY = 1;
	public static final byte TYPE_BAO_TRANS_TERM = 2;
	public static final byte TYPE_BAO_TRANS = 3;
	public static final byte TYPE_FUNDPROJECT_TYPES = 4;
	public static final byte TYPE_SHOP_ORDERFLD = 5;
	public static final byte TYPE_SHOP_ORDERLIST = 6;
	public static final byte TYPE_TRADE_INTERVAL = 7;

	private OnPopupLtn mPopupLtn;
	private View mainView;
	private final Context mCntx;
	private byte type;
	private int selIndex = 0;

	/**
	 * Sets only size and touch flags; no content view, type, items or listener are set here.
	 */
	public MyPopUpWindow(Context context, int type) {
		super(context);

		mCntx = context;
		setWindowLayoutMode(LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);

		setTouchable(true);
		setOutsideTouchable(true);
		setBackgroundDrawable(new BitmapDrawable());
	}

	public MyPopUpWindow(Context context, View view, byte type,
			ArrayList<PopUpItem> arrItems, int selIndex,
			OnPopupLtn onPopLtn) {
		// This form fills the parent's width. The two types below override the layout mode, and
		// TYPE_BAO_TRANS_TERM switches to wrap width.
		super(view, LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		if (type == TYPE_BAO_TRANS_TERM) {
			setWindowLayoutMode(LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
		} else if (type == TYPE_FUNDPROJECT_TYPES) {
			setWindowLayoutMode(LinearLayout.LayoutParams.FILL_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
		}
		mainView = view;
		mCntx = context;
		myPopUp = this;
		mPopupLtn = onPopLtn;

		setEvent();
		// selIndex must be set before setItems, which reads it to mark the current choice.
		this.selIndex = selIndex;
		setItems(type, arrItems);
	}

	public MyPopUpWindow(Context context, View view, byte type,
			ArrayList<PopUpItem> arrItems, OnPopupLtn onPopLtn) {
		// Without a selIndex argument the field stays 0, so marker types show the first row as
		// selected.
		super(view, LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		mainView = view;
		mCntx = context;
		myPopUp = this;
		mPopupLtn = onPopLtn;

		setEvent();
		setItems(type, arrItems);
	}

	public interface OnPopupLtn {
		public void onSelPopItem(String str, byte type);
	}

	public interface OnPopupDismissLtn {
		public void onDismiss();
	}

	/**
	 * A null listener is ignored, which keeps any listener set earlier; returning this allows
	 * chaining after construction.
	 */
	public MyPopUpWindow setDismissLtn(final OnDismissListener dismissListener) {
		if (dismissListener != null) {
			setOnDismissListener(dismissListener);
		}
		return this;
	}

	/**
	 * Points to the last popup built by the item constructors; the int constructor does not update
	 * it.
	 */
	public static MyPopUpWindow myPopUp;

	public static MyPopUpWindow Instance() {
		return myPopUp;
	}

	private void setEvent() {
		setTouchable(true);
		setFocusable(true);
		setOutsideTouchable(true);
		setBackgroundDrawable(new BitmapDrawable());
	}

	private void setItems(byte type, ArrayList<PopUpItem> arrItems) {
		this.type = type;
		if (arrItems == null || arrItems.size() == 0) {
			dismiss();
		}
		LayoutInflater inflater = LayoutInflater.from(mCntx);
		LinearLayout secPopupBody = null;
		// Fund-project popups have no secPopupBody list to clear; they reuse TextViews already in
		// mainView.
		if (type != TYPE_FUNDPROJECT_TYPES) {
			secPopupBody = (LinearLayout) mainView
					.findViewById(R.id.secPopupBody);
			secPopupBody.removeAllViews();
		}
		// 点击非菜单区弹出框消失
		mainView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});

		for (int i = 0; i < arrItems.size(); ++i) {
			PopUpItem item = arrItems.get(i);
			View itemView;
			if (type == TYPE_BAO_TRANS || type == TYPE_SHOP_ORDERLIST) {
				itemView = inflater.inflate(R.layout.lyt_popup_item, null);
			} else if (type == TYPE_POPUP_COPY) {
				itemView = inflater.inflate(R.layout.lyt_popup_copy, null);
			} else {
				itemView = inflater.inflate(R.layout.lyt_popup_item, null);
			}
			if (type == TYPE_FUNDPROJECT_TYPES) {
				// Looks up a TextView tagged with the position, for example "2" for the third
				// item; the first missing one ends the whole fill.
				TextView tvItem = (TextView) mainView.findViewWithTag(i + "");
				if (tvItem == null) {
					return;
				}
				tvItem.setOnClickListener(this);
				tvItem.setText(item.title);
				// Here selIndex is compared with the item's tag, not with its position.
				if (arrItems.get(i).tag.equals("" + selIndex)) {
					tvItem.setSelected(true);
				} else {
					tvItem.setSelected(false);
				}
				// The tag becomes the position and the tag, for example "2,7", and onClick takes
				// the part after the comma.
				tvItem.setTag((i + "," + arrItems.get(i).tag));
			} else {
				itemView.findViewById(R.id.secPopUpItem)
						.setOnClickListener(this);
				itemView.findViewById(R.id.secPopUpItem).setTag(item.tag);
				try {
					// A drawbleId of 0 or less, or a resource that cannot be found, hides the icon
					// with GONE so it takes no space.
					if (item.drawbleId > 0) {
						ImageView ivPopUpIcon = (ImageView) itemView
								.findViewById(R.id.ivPopUpIcon);
						ivPopUpIcon.setImageResource(item.drawbleId);
					} else {
						itemView.findViewById(R.id.ivPopUpIcon).setVisibility(
								View.GONE);
					}
				} catch (Resources.NotFoundException e) {
					itemView.findViewById(R.id.ivPopUpIcon).setVisibility(
							View.GONE);
				}
				TextView tvPopUpItem = (TextView) itemView
						.findViewById(R.id.tvPopUpText);
				tvPopUpItem.setText(item.title);
				secPopupBody.addView(itemView);

				// For these types the icon slot marks the selected row by position. With selIndex
				// 1, only the second row shows it, and the other rows use INVISIBLE to keep their
				// alignment.
				if (type == TYPE_BAO_TRANS || type == TYPE_BAO_TRANS_TERM
						|| type == TYPE_SHOP_ORDERFLD
						|| type == TYPE_SHOP_ORDERLIST) {
					if (selIndex == i) {
						itemView.findViewById(R.id.ivPopUpIcon).setVisibility(
								View.VISIBLE);
					} else {
						itemView.findViewById(R.id.ivPopUpIcon).setVisibility(
								View.INVISIBLE);
					}
				}
			}
		}

	}

	/**
	 * 显示popupwindow
	 * 
	 * @param anchor
	 *            弹出PopWindow的View
	 * @param x
	 *            正负表示向左或者向右偏移
	 * @param y
	 *            正负表示向上或者向下偏移
	 * @param isAnim
	 *            是否需要动画效果
	 */
	public void showAsDropDown(View anchor, int x, int y, boolean isAnim) {
		// A popup that is already showing is not shown again.
		if (!isShowing()) {
			try {
				super.showAsDropDown(anchor, x, y);
				// -1 restores the platform's default animation and 0 turns animation off.
				setAnimationStyle(isAnim ? -1 : 0);
			} catch (Exception e) {
			}
		}
	}

	/**
	 * 显示popupwindow
	 * 
	 * @param gravity
	 *            位置
	 * @param isAnim
	 *            是否显示动画效果
	 */
	public void showAtLocation(View parent, int gravity, int x, int y,
			boolean isAnim) {
		super.showAtLocation(parent, gravity, x, y);
		setAnimationStyle(isAnim ? -1 : 0);
	}

	public void update(View anchor, int xoff, int yoff, int width, int height) {
		super.update(anchor, xoff, yoff, width, height);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.secPopupBody:
			dismiss();
			break;
		}
		// Rows without a tag only close the popup; tagged rows notify the listener first and then
		// close.
		if (v.getTag() == null) {
			dismiss();
		} else {
			if (mPopupLtn != null) {
				if (type == TYPE_FUNDPROJECT_TYPES) {
					try {
						// A tag without a comma throws here, so the listener is skipped while the
						// popup still closes.
						String tag = v.getTag().toString().split(",")[1];
						mPopupLtn.onSelPopItem(tag, type);
					} catch (Exception e) {
					}

				} else {
					mPopupLtn.onSelPopItem(v.getTag().toString(), type);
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

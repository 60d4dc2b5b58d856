/*
 * Shows a bottom action sheet with one button per ActionItem from the launching Intent, plus a
 * cancel button. The pane is animated once the window first gains focus. Either choice runs
 * hidePane, which animates the pane and, when the animation ends, posts a typed message to the
 * handler. The handler finishes the activity, returning the chosen item's Id under "selected" with
 * RESULT_OK, or finishing without setting a result on cancel.
 */
package org.selrivo.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.star.weiyoushejiao.R;

import java.util.ArrayList;

import org.selrivo.base.MyBaseActivity;
import org.selrivo.base.MyUtil;
import org.selrivo.items.ActionItem;

public class ActionSheetActivity extends MyBaseActivity implements
		View.OnClickListener {

	ArrayList<ActionItem> actionList;
	LinearLayout pushLayout = null;
	boolean bFlag = false;
	int selected = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.actionsheet_layout);
		
		// The caller must put this list under "actionList"; the loop below reads it directly.
		actionList = getIntent().getParcelableArrayListExtra("actionList");
		
		Button btn = (Button) findViewById(R.id.btnCancel);
		btn.setOnClickListener(this);

		LayoutInflater vi = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		LinearLayout v;
		LinearLayout contentLayout = (LinearLayout) findViewById(R.id.contentLayout);
		contentLayout.removeAllViews();
		for (int i = 0; i < actionList.size(); i++) {
			if( actionList.get(i).color == 0 ) {
				v = (LinearLayout) vi.inflate(R.layout.actionsheet_white_button, null);
			} else if ( actionList.get(i).color == 1 ) {
				v = (LinearLayout) vi.inflate(R.layout.actionsheet_white_button, null);
			} else {
				v = (LinearLayout) vi.inflate(R.layout.actionsheet_white_button, null);
			}
			
			Button btnSelect = (Button)v.findViewById(R.id.btnSelect);
			btnSelect.setText(actionList.get(i).title);
			// The item's Id is kept as a string tag so the shared click listener can recover it
			// with MyUtil.getIntFromString.
			btnSelect.setTag(Integer.toString(actionList.get(i).Id));
			btnSelect.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					selected = MyUtil.getIntFromString((String)v.getTag());
					hidePane(201);
				}
			});
			contentLayout.addView(v);
		}
		pushLayout = (LinearLayout) findViewById(R.id.pushLayout);
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);

		// bFlag makes this setup run only on the first focus change. It happens here and not in
		// onCreate because getHeight is still 0 before the first layout.
		if( bFlag == false ) {
			bFlag = true;

			RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) pushLayout
						.getLayoutParams();
			// A negative margin equal to the height places the pane below the bottom edge; for
			// example, a 240 px pane gets a margin of -240.
			layoutParams.bottomMargin = pushLayout.getHeight() * -1;
			pushLayout.setVisibility(View.GONE);

			ExpandAnimation expandAni = new ExpandAnimation(pushLayout, 300);
			pushLayout.startAnimation(expandAni);
		}
	}

	@Override
	protected void onApplyThemeResource(Resources.Theme theme, int resid,
			boolean first) {

		super.onApplyThemeResource(theme, resid, first);
		// Forcing the translucent, title-less style lets the previous screen show around the
		// sheet.
		theme.applyStyle(android.R.style.Theme_Translucent_NoTitleBar, true);
	}

	// 200: cancelled, 201: an item was selected
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			int type = msg.getData().getInt("type");

			switch (type) {
			case 200: {
				finish();
			}
				break;
			case 201: {
				// The result reuses the launching Intent, so its original extras return to the
				// caller along with selected.
				Intent it = getIntent();
				it.putExtra("selected", selected);
				setResult(RESULT_OK, it);
				finish();
			}
				break;
			default:
				break;
			}
		}
	};

	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.btnCancel:
			hidePane(200);
			break;
		}
	}

	private void gotoHandler(int type) {
		Message msg = handler.obtainMessage();
		Bundle b = new Bundle();
		b.putInt("type", type);
		msg.setData(b);
		handler.sendMessage(msg);
	}

	protected void hidePane(final int type) {

		ExpandAnimation expandAni = new ExpandAnimation(pushLayout, 300);
		expandAni.setAnimationListener(new Animation.AnimationListener() {
			public void onAnimationStart(Animation animation) {
			}
			public void onAnimationRepeat(Animation animation) {
			}
			public void onAnimationEnd(Animation animation) {
				// Finishing only after the animation ends keeps the closing motion visible.
				gotoHandler(type);
			}
		});
		pushLayout.startAnimation(expandAni);
	}
}

/*
 * Settings screen showing the account index and phone from myglobal.user, a sound switch and an
 * entry to the password screens. The switch state lives in the boolean preference "Shengyin".
 * onCreate only restores the icon from that preference. Tapping the icon flips it, stores it and
 * installs an EaseUI settings provider.
 */
package com.star.weiyoushejiao;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.hyphenate.chat.EMMessage;
import com.hyphenate.easeui.controller.EaseUI;

import org.selrivo.base.MyBaseActivity;
import org.selrivo.base.MyUtil;

public class wodeSettingActivity extends MyBaseActivity implements OnClickListener
{
	private TextView tvZhanghao;
	private TextView tvShoujiHao;
	private ImageView ivShengyin;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.wode_setting_activity);

		initView();
		// Must run after initView, which finds the text views it fills.
		loadUserInfo();

		SetStatus();
	}

	private void initView()
	{
		RelativeLayout btnBack = (RelativeLayout) findViewById(R.id.btnBack);
		btnBack.setOnClickListener(this);

		TextView tvTitle = (TextView) findViewById(R.id.tvTitle);
		tvTitle.setText("设置");

		ivShengyin = (ImageView) findViewById(R.id.ivShengyin);
		ivShengyin.setOnClickListener(this);

		tvZhanghao = (TextView) findViewById(R.id.tvZhanghao);
		tvShoujiHao = (TextView) findViewById(R.id.tvShoujiHao);

		LinearLayout lobtn = (LinearLayout) findViewById(R.id.lobtn_PassSet);
		lobtn.setOnClickListener(this);
	}

	private void loadUserInfo()
	{
		if (myglobal.user == null)
			MyUtil.loadUserInfo(mContext);

		tvZhanghao.setText(myglobal.user.getUserIdx());
		tvShoujiHao.setText(myglobal.user.getUserPhone());
	}

	private void SetStatus()
	{
		// A selected icon means sound is on.
		ivShengyin.setSelected(MyUtil.getBooleanPreferences(mContext, "Shengyin"));
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
			case R.id.btnBack:
				finish();
				break;

			case R.id.ivShengyin:
				ivShengyin.setSelected(!ivShengyin.isSelected());
				MyUtil.putBooleanPreferences(mContext,"Shengyin",ivShengyin.isSelected());
				// The provider reads the preference on each message instead of copying the current
				// value, so later toggles apply without a new provider; sound and vibration both
				// follow it, while notifications and the speaker are always on.
				EaseUI.getInstance().setSettingsProvider (new EaseUI.EaseSettingsProvider()
				{
					@Override
					public boolean isMsgNotifyAllowed(EMMessage message) { return true; }
					@Override
					public boolean isMsgSoundAllowed(EMMessage message) { return MyUtil.getBooleanPreferences(mContext,"Shengyin"); }
					@Override
					public boolean isMsgVibrateAllowed(EMMessage message) { return MyUtil.getBooleanPreferences(mContext,"Shengyin"); }
					@Override
					public boolean isSpeakerOpened() { return true; }
				});
				break;

			case R.id.lobtn_PassSet:
				{
					// Password settings go through wodePassMainActivity rather than straight to a
					// password form.
					Intent it = new Intent(this, wodePassMainActivity.class);
					startActivity(it);
				}
				break;
		}
	}

}

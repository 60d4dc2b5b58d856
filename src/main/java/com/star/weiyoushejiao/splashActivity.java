/*
 * Runs the launch screen: it either shows a three-page welcome pager or waits two seconds on a
 * plain splash, then checks connectivity and routes the user. Both paths meet in onCheckNetState.
 * With no network it shows a confirm dialog; otherwise goStartActivity sends users without stored
 * credentials to the login screen and replays a saved login for the rest. Login replies, the
 * splash timer and the welcome start button all end in the shared handler, which opens the main or
 * login screen and finishes the splash. netflag links the dialog's settings button to onResume so
 * that connectivity is checked again when the user returns.
 */
package com.star.weiyoushejiao;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import cn.sharesdk.framework.ShareSDK;

import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.easeui.controller.EaseUI;
import com.hyphenate.util.EasyUtils;
import com.loopj.android.http.RequestParams;
import com.star.chatuidemo.DemoHelper;
import com.star.chatuidemo.ui.VideoCallActivity;
import com.star.chatuidemo.ui.VoiceCallActivity;
import com.umeng.analytics.MobclickAgent;

import org.json.simple.JSONObject;
import org.json.simple.JSONValue;
import org.selrivo.base.MyBaseActivity;
import org.selrivo.base.MyBaseDialog;
import org.selrivo.base.MyHttpConnection;
import org.selrivo.base.MyUtil;

public class splashActivity extends MyBaseActivity implements View.OnClickListener {
	/**
	 * Last value read from MyUtil.getNetState, compared only against CONNECT_STATE_NONE.
	 */
	private int netStatus;
	/**
	 * Set true only after the user is sent to system settings, so onResume rechecks the network
	 * once on return. goStartActivity clears it.
	 */
	private boolean netflag;
	private MyBaseDialog dlgBox = null;
	private boolean isStartNewVersion = true;
	private AdpWelcome adpWelcome;
	private ViewPager pagerWelcome;
	private ImageView ivPos1;
	private ImageView ivPos2;
	private ImageView ivPos3;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.splash_activity);
		ShareSDK.initSDK(mContext);
		netflag = false;
		MyUtil.loadUserInfo(this);
		// When the stored flag reads true, the timed splash is used. Otherwise the welcome pager
		// is shown and the flag is written true, so later launches take the timed branch.
		isStartNewVersion = MyUtil.getBooleanPreferences(mContext, "isStartNewVersion");
		if (isStartNewVersion) {
			findViewById(R.id.rloWelcome).setVisibility(View.GONE);
			findViewById(R.id.rloDefault).setVisibility(View.VISIBLE);
			// The two-second wait runs off the UI thread and hands off through the handler with
			// type 0, so onCheckNetState runs on the main thread.
			new Thread(){
				public void run(){	
					try {
						Thread.sleep(2000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					Message msg = handler.obtainMessage();
					Bundle b = new Bundle();
					b.putInt("type", 0);
					msg.setData(b);
					handler.sendMessage(msg);
					super.run();
				}
			}.start();
		} else {
			MyUtil.putBooleanPreferences(mContext, "isStartNewVersion", true);
			// Seeds the sound preference that the EaseUI settings provider below reads for both
			// message sound and vibration.
			MyUtil.putBooleanPreferences(mContext, "Shengyin", true);
			findViewById(R.id.rloWelcome).setVisibility(View.VISIBLE);
			findViewById(R.id.rloDefault).setVisibility(View.GONE);

			ivPos1 = (ImageView) findViewById(R.id.ivPos1);
			ivPos2 = (ImageView) findViewById(R.id.ivPos2);
			ivPos3 = (ImageView) findViewById(R.id.ivPos3);
			// Must follow the three ivPos lookups, because selectPosState dereferences all of
			// them. They are only assigned in this branch.
			selectPosState(0);
			pagerWelcome = (ViewPager) findViewById(R.id.pagerWelcome);
			adpWelcome = new AdpWelcome(mContext);
			pagerWelcome.setAdapter(adpWelcome);
			pagerWelcome.setVisibility(View.VISIBLE);
			pagerWelcome.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
				@Override
				public void onPageSelected(int position) {
					selectPosState(position);
				}
				@Override
				public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) { }
				@Override
				public void onPageScrollStateChanged(int state) { }
			});
		}
		
		// Sound and vibration both follow the single "Shengyin" preference. Speaker and
		// notifications are always on.
		EaseUI.getInstance().setSettingsProvider(new EaseUI.EaseSettingsProvider() {
			@Override
			public boolean isMsgSoundAllowed(EMMessage message) {
				return MyUtil.getBooleanPreferences(mContext, "Shengyin");
			}

			@Override
			public boolean isMsgVibrateAllowed(EMMessage message) {
				return MyUtil.getBooleanPreferences(mContext, "Shengyin");
			}

			@Override
			public boolean isSpeakerOpened() {
				return true;
			}

			@Override
			public boolean isMsgNotifyAllowed(EMMessage message) {
				return true;
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);

		if (netflag) {
			onCheckNetState();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// The OK and cancel buttons of the dialog built by show_Confirm arrive here, because the
		// activity is passed as both of its listeners.
		case R.id.btn_confirm_ok:
			dlgBox.dismiss();
			netflag = true;
			startActivity(new Intent("android.settings.SETTINGS"));
			break;
		case R.id.btn_confirm_no:
			dlgBox.dismiss();
			finish();
			break;

		// The start button exists only on the last welcome page (see AdpWelcome).
		case R.id.tvWelcomeStart:
			onCheckNetState();
			break;
		default:
			break;
		}
	}

	private void goStartActivity() {
		// Cleared so that later resumes do not repeat the network check and navigation.
		netflag = false;
		if (myglobal.user.getUserIdx().equals("") || myglobal.user.getOauthToken().equals("")
				|| !DemoHelper.getInstance().isLoggedIn()) {
			// An empty user index or token, or a chat client that is not logged in, means there is
			// no session to restore.
			onLoginActivity();
		} else {
			// ** 免登陆情况 加载所有本地群和会话
			EMClient.getInstance().chatManager().loadAllConversations();
			EMClient.getInstance().groupManager().loadAllGroups();

			String topActivityName = EasyUtils.getTopActivityName(EMClient.getInstance().getContext());
			// When a call screen is on top, neither preProcMain nor finish runs, so the splash
			// stays open behind the call.
			if (topActivityName != null
					&& (topActivityName.equals(VideoCallActivity.class.getName()) || topActivityName
							.equals(VoiceCallActivity.class.getName()))) {
				// a call screen is on top; leave it in place
			} else {
				preProcMain();
			}
		}
	}

	private void onCheckNetState() {
		netStatus = MyUtil.getNetState(mContext);
		if (netStatus == MyHttpConnection.CONNECT_STATE_NONE) {
			show_Confirm("提示", "请进行网络设置！", "现在设置", "稍后设置");
		} else {
			goStartActivity();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Type 0 comes from the splash timer; registerUser and loginUser are login replies from preProcMain. State
	 * 1 always goes to login with a network-error toast, whatever the type.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			int type = msg.getData().getInt("type");
			int state = msg.getData().getInt("state");
			String extraInfo = msg.getData().getString("extraInfo");
			if (isFinishing()) return; // the user left the splash: nothing opens after it

			// This check runs before the type switch, so a server error on the timer or on either
			// login reply goes to the login screen.
			if (state == MyHttpConnection.NET_RESULT_ERROR_SERVER) {
				displayToastShort(mContext.getResources().getString(R.string.alert_internet_error));
				onLoginActivity();
			} else {

				switch (type) {
				case 0:
					onCheckNetState();
					break;

				case MyHttpConnection.registerUser:
				case MyHttpConnection.loginUser:
					if (state == MyHttpConnection.NET_RESULT_OK) {
						// registerUser was the third-party request, so loginType stays 2. loginUser was
						// the phone login, so loginType becomes 1.
						if (type == MyHttpConnection.registerUser) {
							myglobal.loginType = MyHttpConnection.LOGIN_TYPE_COMBINE;
						} else {
							myglobal.loginType = MyHttpConnection.LOGIN_TYPE_NORMAL;
						}
						setUserInfo(extraInfo);
						Intent intent = new Intent(mContext, mainActivity.class);
						startActivity(intent);
						finish();
					} else {
						// A rejected saved login wipes the stored credentials, so the next launch
						// goes to the login screen instead of replaying them.
						MyUtil.clearUserAllInfo(mContext);
						onLoginActivity();
					}
					break;
				}
			}
		}
	};

	/**
	 * Replays the stored login without user input. Combined (third-party) accounts resend their
	 * platform identity through registerUser with type "2"; all others send the saved phone and
	 * password to loginUser. The reply reaches the handler tagged with the same request code,
	 * which picks the loginType to store.
	 */
	private void preProcMain() {
		if (myglobal.loginType == MyHttpConnection.LOGIN_TYPE_COMBINE) {
			MyHttpConnection con = new MyHttpConnection();
			RequestParams params = new RequestParams();
			params.put("type", "2");
			params.put("platform", myglobal.thirdPlatform);
			params.put("openId", myglobal.thirdOpenId);
			params.put("token", myglobal.thirdToken);
			params.put("secret", myglobal.thirdSecret);
			params.put("userName", myglobal.thirdNName);
			params.put("userIcon", myglobal.thirdIcon);
			params.put("sex", myglobal.thirdSex);

			con.post(this, MyHttpConnection.registerUser, params, handler);
		} else {
			MyHttpConnection con = new MyHttpConnection();
			RequestParams params = new RequestParams();
			params.put("phone", myglobal.user.getUserPhone());
			params.put("loginPwd", myglobal.user.getUserPass());

			con.post(this, MyHttpConnection.loginUser, params, handler);
		}
	}

	private void setUserInfo(String extraInfo) {
		// A null or empty reply leaves the current user untouched. Otherwise the user is reset,
		// refilled from the reply's "info" object and persisted.
		if (extraInfo != null && !extraInfo.equals("")) {
			try {
				JSONObject jsContentObj = (JSONObject) JSONValue.parse(extraInfo);
				if (jsContentObj != null) {
					myglobal.user.recycle();
					myglobal.user.setPropertys((JSONObject) jsContentObj.get("info"));
					MyUtil.saveUserAllInfo(mContext);
				}
			} catch (Exception x) {
			}
		}
	}

	private void onLoginActivity() {
		Intent it = new Intent(mContext, zLoginActivity.class);
		startActivity(it);
		finish();
	}

	public class AdpWelcome extends PagerAdapter {
		/**
		 * The page count comes from this array, so the page at position 2 is the last one and
		 * carries the start section.
		 */
		final int[] welcome_ids = { R.drawable.welcome_0, R.drawable.welcome_1, R.drawable.welcome_2 };
		Context ctx;

		public AdpWelcome(Context context) {
			ctx = context;
		}

		public int getCount() {
			return welcome_ids.length;
		}

		public Object instantiateItem(ViewGroup container, int position) {
			View welcomeView = LayoutInflater.from(ctx).inflate(R.layout.lyt_welcome, null);
			// The view is added to the container only for a valid position. It is still returned
			// so the pager can match it in isViewFromObject.
			if (welcome_ids.length > position) {
				((ImageView) welcomeView.findViewById(R.id.ivMain)).setImageResource(welcome_ids[position]);
				if (position == 2) {
					welcomeView.findViewById(R.id.secStart).setVisibility(View.VISIBLE);
					welcomeView.findViewById(R.id.tvWelcomeStart).setOnClickListener(splashActivity.this);
				} else {
					welcomeView.findViewById(R.id.secStart).setVisibility(View.GONE);
				}
				container.addView(welcomeView);
			}
			return welcomeView;
		}

		public void notifyDataSetChanged() {
			super.notifyDataSetChanged();
		}

		public boolean isViewFromObject(View view, Object object) {
			// Works because instantiateItem returns the inflated page view itself as the key
			// object.
			return view.equals(object);
		}

		public void destroyItem(ViewGroup container, int position, Object view) {
			container.removeView((View) view);
		}
	}

	/**
	 * Clears all three dots, then selects the one matching the page. A position outside 0 to 2
	 * leaves none selected.
	 */
	private void selectPosState(int pos) {
		ivPos1.setSelected(false);
		ivPos2.setSelected(false);
		ivPos3.setSelected(false);
		if (pos == 0) {
			ivPos1.setSelected(true);
		}
		if (pos == 1) {
			ivPos2.setSelected(true);
		}
		if (pos == 2) {
			ivPos3.setSelected(true);
		}
	}

	private void show_Confirm(String title, String cont, String btn_ok, String btn_no) {
		// Stored in dlgBox so onClick can dismiss it before acting on the chosen button.
		dlgBox = new MyBaseDialog(mContext, R.style.Theme_Transparent, "dlgConfirm", title, cont, btn_ok, btn_no, this,
				this);
		dlgBox.show();
	}
}

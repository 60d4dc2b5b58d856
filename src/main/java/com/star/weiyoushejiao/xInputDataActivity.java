/*
 * Provides one text-editing screen for five kinds of edits, picked by the "call_type" extra:
 * nickname, signature, group name, group notice and group member remark. onCreate reads the
 * extras, and InitView sets the title, the hint and a save button that the text watcher turns on
 * only while the box holds text. Tapping save sends one of three MyHttpConnection posts chosen by
 * call_type, and the shared thread flag blocks further posts until the handler clears it. On a
 * successful reply the handler sets RESULT_OK and closes the screen.
 */
package com.star.weiyoushejiao;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;

import org.selrivo.base.MyBaseActivity;
import org.selrivo.base.MyHttpConnection;

public class xInputDataActivity extends MyBaseActivity implements View.OnClickListener{
	/**
	 * Values of the "call_type" extra. For user edits the number itself is sent as the "type"
	 * parameter in updateUserInfo, so a nickname save sends 1 and a signature save sends 5.
	 */
	public static final int TYPE_EDIT_USER_NICHENG = 1;// 个人昵称
	public static final int TYPE_EDIT_GROUP_NAME = 3;
	public static final int TYPE_EDIT_GROUP_NEWS = 4;
	public static final int TYPE_EDIT_USER_QIANMING = 5;// 个人签名
	public static final int TYPE_EDIT_USER_BEIZHU = 6;// 备注	
		
	private RelativeLayout loOption;	
	private TextView tvOption; 
	private TextView tvStatus; 
	private EditText etContent;
	
	/**
	 * Filled in onCreate. It decides the title, hint, counter visibility, length limit and which
	 * request save sends.
	 */
	int call_type = 0;
	String content	= "";
	
	/**
	 * Both come straight from the extras and may be null. Group requests return early when
	 * groupIdx is null or empty, but guestIdx is not checked.
	 */
	String groupIdx = "";
	String guestIdx = "";

	/**
	 * Receives MyHttpConnection replies. "type" echoes the request code passed to post (setUserInfo,
	 * setGroupInfo or setGroupMemberRemark), and a "state" of 0 means the save succeeded.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			int type = msg.getData().getInt("type");
			int state = msg.getData().getInt("state");
			
			// Progress and the thread flag are reset before the state is checked, so a failed save
			// leaves the save button usable for another try.
			hideProgress();
			setThread_flag(false);
			// When CheckHttpReturn returns false the reply is dropped and the screen stays open.
			if (!CheckHttpReturn(mContext, state)) return;
			
			switch (type) {
			case MyHttpConnection.setUserInfo:// 设置个人信息
				if (state == MyHttpConnection.NET_RESULT_OK) {
					// Only nickname and signature go through setUserInfo. The cached user is updated
					// so the new value is there without reloading it.
					if (call_type == TYPE_EDIT_USER_NICHENG) {
						myglobal.user.setUserName(etContent.getText().toString());
					} else if (call_type == TYPE_EDIT_USER_QIANMING) {
						myglobal.user.setUserDesc(etContent.getText().toString());
					}

					displayToastShort("\u4fdd\u5b58\u6210\u529f!");
					Intent it = getIntent();
					setResult(RESULT_OK, it);
					finish();
				}
				break;
			case MyHttpConnection.setGroupInfo:// 设置群信息
				if (state == MyHttpConnection.NET_RESULT_OK) {
					displayToastShort("\u4fdd\u5b58\u6210\u529f!");
					Intent it = getIntent();
					// Group edits hand the new text back under "content" so the calling screen can
					// show it without reloading.
					it.putExtra("content", etContent.getText().toString());
					setResult(RESULT_OK, it);
					finish();
				}
				break;
			case MyHttpConnection.setGroupMemberRemark:// 设置群成员备注
				if (state == MyHttpConnection.NET_RESULT_OK) {
					displayToastShort("\u4fdd\u5b58\u6210\u529f!");
					Intent it = getIntent();
					it.putExtra("content", etContent.getText().toString());
					setResult(RESULT_OK, it);
					finish();
				}
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.xinput_data_activity);

		Intent it = getIntent();
		// A missing extra falls back to signature mode, which also brings the 30-character limit
		// and counter.
		call_type = it.getIntExtra("call_type", TYPE_EDIT_USER_QIANMING);
		// May be null; InitView pre-fills the box only when this is non-blank.
		content = it.getStringExtra("content");
		groupIdx = it.getStringExtra("groupIdx");
		guestIdx = it.getStringExtra("guestIdx");
		
		InitView();
	}
	
	private void InitView() {
		RelativeLayout btnBack = (RelativeLayout)findViewById(R.id.btnBack);
		btnBack.setOnClickListener(this);			
		TextView tvTitle = (TextView)findViewById(R.id.tvTitle);
		loOption = (RelativeLayout)findViewById(R.id.loOption);
		tvOption = (TextView) findViewById(R.id.btnOption);
		// Save starts gray and no click listener is set on loOption here. Only the text watcher
		// attaches one, so empty text cannot be saved through the button.
		tvOption.setTextColor(mContext.getResources().getColor(R.color.gray_text));
		tvOption.setText("\u4fdd\u5b58");
		tvOption.setVisibility(View.VISIBLE);
		
		tvStatus = (TextView)findViewById(R.id.tvStatus);
		// tvStatus shows how many characters remain and appears only for signatures.
		if (call_type == TYPE_EDIT_USER_QIANMING) {
			tvStatus.setVisibility(View.VISIBLE);
		} else {
			tvStatus.setVisibility(View.GONE);
		}
		etContent = (EditText)findViewById(R.id.etContent);
		etContent.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if (s.toString().equals("")) {
					tvOption.setTextColor(mContext.getResources().getColor(R.color.gray_text));
					loOption.setOnClickListener(null);
				} else {
					tvOption.setTextColor(mContext.getResources().getColor(R.color.white));
					loOption.setOnClickListener(xInputDataActivity.this);
				}
				
				if (call_type == TYPE_EDIT_USER_QIANMING) {// 判断长度
					// Example: pasting 35 characters cuts the text to the first 30 and moves the
					// cursor to the end. That setText runs this watcher again with 30 characters,
					// which passes the length test and only updates the counter.
					if (s.toString().length() > 30) {
						etContent.setText(s.toString().substring(0, 30));
						etContent.setSelection(30);
					}
					// With 12 characters typed the counter shows 18, and at the limit it shows 0.
					int num = 30 - etContent.getText().toString().length();
					tvStatus.setText(Integer.toString(num));
				}
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,int after) {
			}
			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		
		if (call_type == TYPE_EDIT_USER_NICHENG) {
			etContent.setHint("\u8bf7\u8f93\u5165\u6635\u79f0");
			tvTitle.setText("\u6635\u79f0");
		} else if (call_type == TYPE_EDIT_USER_QIANMING) {
			etContent.setHint("\u8bf7\u8f93\u5165\u4e2a\u6027\u7b7e\u540d");
			tvTitle.setText("\u4e2a\u6027\u7b7e\u540d");
		} else if (call_type == TYPE_EDIT_GROUP_NAME) {
			etContent.setHint("\u8bf7\u8f93\u5165\u7fa4\u804a\u540d\u79f0");
			tvTitle.setText("\u7fa4\u804a\u540d\u79f0");
		} else if (call_type == TYPE_EDIT_GROUP_NEWS) {
			etContent.setHint("\u8bf7\u8f93\u5165\u7fa4\u516c\u544a");
			tvTitle.setText("\u7fa4\u516c\u544a");
		}  else if (call_type == TYPE_EDIT_USER_BEIZHU) {
			etContent.setHint("\u8bf7\u8f93\u5165\u7fa4\u73a9\u5bb6\u5907\u6ce8");
			tvTitle.setText("\u73a9\u5bb6\u5907\u6ce8");
		}
		// Pre-filling after the watcher is attached makes setText run onTextChanged. A non-empty
		// starting value therefore turns save white, enables it and sets the counter.
		if (content != null && !"".equals(content.trim())) {
			etContent.setText(content);
		}
	}
	
	/**
	 * Used for both nickname and signature. The thread flag makes repeated taps do nothing while
	 * one request is pending.
	 */
	private void updateUserInfo() {
		if (!getThread_flag()) {
			setThread_flag(true);
			MyHttpConnection con = new MyHttpConnection();
			RequestParams params = new RequestParams();
			params.put("type", Integer.toString(call_type));
			params.put("content", etContent.getText().toString());
			con.post(this, MyHttpConnection.setUserInfo, params, handler);
		}
	}
	
	private void setGroupMemberRemark(){
		// Without a group id the tap does nothing and no request is sent.
		if ((groupIdx == null) || groupIdx.equals("")) return;
		if (!getThread_flag()){
			setThread_flag(true);
			MyHttpConnection con = new MyHttpConnection();
			RequestParams params = new RequestParams();
			params.put("groupId", groupIdx);
			params.put("guestId", guestIdx);
			params.put("remark", etContent.getText().toString());
			con.post(this, MyHttpConnection.setGroupMemberRemark, params, handler);
		}		
	}
	
	/**
	 * strType picks which group field the server updates: onClick passes "1" for the name and "5"
	 * for the notice.
	 */
	private void updateGroupInfo(String strType) {
		if ((groupIdx == null) || groupIdx.equals("")) return;
		if (getThread_flag()) return;
		
		setThread_flag(true);
		MyHttpConnection con = new MyHttpConnection();
		RequestParams params = new RequestParams();
		params.put("type", strType);
		params.put("groupId", groupIdx);
		params.put("content", etContent.getText().toString());
		con.post(this, MyHttpConnection.setGroupInfo, params, handler);
	}

	@Override
	public void onClick(View v) {
		
		// 隐藏输入键盘
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		// The keyboard is hidden before any action, so it does not stay open after finish.
		imm.hideSoftInputFromWindow( (this.getCurrentFocus() ).getWindowToken(), 0 );
		
		switch (v.getId()) {
		case R.id.btnBack:			
			// Back also returns RESULT_OK, with the unsaved text in the box as "content".
			content = etContent.getText().toString();
			Intent it = getIntent();
			it.putExtra("content", content);
			setResult(RESULT_OK, it);
			finish();
		
			break;
			
		case R.id.loOption:
			// Nickname and signature share updateUserInfo, the remark goes to
			// setGroupMemberRemark, and group name and notice go to updateGroupInfo with different
			// type codes.
			if (call_type == TYPE_EDIT_USER_QIANMING) {// 设置个性签名保存
				updateUserInfo();
				
			} else if (call_type ==  TYPE_EDIT_USER_NICHENG) {// 设置个人昵称保存
				updateUserInfo();
				
			} else if (call_type == TYPE_EDIT_USER_BEIZHU) {// 设置玩家备注 保存
				setGroupMemberRemark();	
				
			} else if (call_type == TYPE_EDIT_GROUP_NAME) {
				updateGroupInfo("1");
				
			} else if (call_type == TYPE_EDIT_GROUP_NEWS) {
				updateGroupInfo("5");	
			}
			break;
		}
	}	
	
}

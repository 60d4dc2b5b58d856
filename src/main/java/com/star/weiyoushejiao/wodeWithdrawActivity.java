/*
 * Lets the user pick one of three password entries and, for the first two, confirm the current
 * password before the password-setting screen opens. A click on an entry stores its type in
 * call_type and opens an input dialog. The confirm button sends the typed text with that type to
 * the server as checkUserInfo. When the handler gets an OK reply it opens wodePassSetActivity with
 * the same call_type, so call_type must not change between the dialog opening and the reply.
 */
package com.star.weiyoushejiao;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;

import org.selrivo.base.MyBaseActivity;
import org.selrivo.base.MyBaseDialog;
import org.selrivo.base.MyHttpConnection;

public class wodeWithdrawActivity extends MyBaseActivity implements
												View.OnClickListener{

	/**
	 * Rebuilt by each show_EditBox call; the activity is passed as the dialog's click listener, so
	 * its confirm and cancel buttons arrive in onClick.
	 */
	private MyBaseDialog dlgBox;
	/**
	 * Holds the TYPE_PASS_* value chosen by the last entry click; sent as the request's "type" and
	 * passed on as the "call_type" extra.
	 */
	private int call_type;
	
	private TextView tvShoujiHao,tvZhanghao;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wode_pass_main_activity);
		
		initView();
	}
	
	private void initView() {

		RelativeLayout btnBack = (RelativeLayout) findViewById(R.id.btnBack);
		btnBack.setOnClickListener(this);
		TextView tvTitle = (TextView)findViewById(R.id.tvTitle);
		tvTitle.setText("提现");

		//登录密码
		LinearLayout lobtnDengluMima = (LinearLayout)findViewById(R.id.lobtn_DengluMima);
		lobtnDengluMima.setOnClickListener(this);
		
		//支付密码
		LinearLayout lobtnZhifuMima = (LinearLayout)findViewById(R.id.lobtn_ZhifuMima);
		lobtnZhifuMima.setOnClickListener(this);

		//找回密码
		LinearLayout lobtnZhaohuiMima = (LinearLayout)findViewById(R.id.lobtn_ZhaohuiMima);
		lobtnZhaohuiMima.setOnClickListener(this);

	}

	/**
	 * The thread flag allows only one request at a time, and the handler clears it when the reply
	 * arrives. The reply comes back as checkUserInfo.
	 */
	private void checkPassword(String pass) {
		if(!getThread_flag()){
			setThread_flag(true);
			MyHttpConnection con = new MyHttpConnection();
			RequestParams params = new RequestParams();
			params.put("type", ""+call_type);
			params.put("content", pass);
			con.post(this, MyHttpConnection.checkUserInfo, params, handler);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_confirm_ok:
			// Blank or whitespace-only input keeps the dialog open with a toast; non-blank input
			// is sent untrimmed.
			if (!dlgBox.editData.trim().equals("")) {
				dlgBox.dismiss();
				checkPassword(dlgBox.editData);
			} else
				displayToastShort("请输入密码！");
			break;

		case R.id.btn_confirm_no:
			dlgBox.dismiss();
			break;

		case R.id.btnBack:
			finish();
			break;
			
		case R.id.lobtn_DengluMima:
			call_type = TYPE_PASS_LOGIN;
			show_EditBox("密码", "为保障您的数据安全，修改密码前请填写原密码。", "");
			break;
		case R.id.lobtn_ZhifuMima:
			call_type = TYPE_PASS_ORDER;
			// An empty pay password means none is set yet, so no old password is checked and the
			// set screen opens directly.
			if(myglobal.user.getPayPass().equals(""))
				startPassSetActivity();
			else
				show_EditBox("密码", "为保障您的数据安全，修改密码前请填写原密码。", "");
			break;
		case R.id.lobtn_ZhaohuiMima:
			Intent it = new Intent(mContext,zVerifyActivity.class);
			// The recovery screen always gets TYPE_PASS_ORDER, whatever call_type holds.
			it.putExtra("call_type",TYPE_PASS_ORDER);
			startActivity(it);
			break;
		}
	}
	
	private void startPassSetActivity(){
		Intent it = new Intent(mContext,wodePassSetActivity.class);
		it.putExtra("call_type",call_type);
		startActivity(it);
	}

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			final int type = msg.getData().getInt("type");
			final int state = msg.getData().getInt("state");

			hideProgress();
			// The flag is cleared before the result is checked, so an error reply still lets the
			// user try again.
			setThread_flag(false);
			if (CheckHttpReturn(mContext, state)) {
				switch (type) {
				
				case MyHttpConnection.checkUserInfo:
					// Any state other than NET_RESULT_OK that passes CheckHttpReturn is treated as
					// a wrong password.
					if(state == MyHttpConnection.NET_RESULT_OK)
						startPassSetActivity();
					else
						displayToastShort("密码错误！");
					break;
				}
			}
		}
	};

	private void show_EditBox(String title,String content,String etNote) {
		dlgBox = new MyBaseDialog(mContext, R.style.Theme_Transparent,
				"dlgPassword", title, content, this, this);
		// Prefills the dialog's input; both callers pass "" so it starts empty.
		dlgBox.editData = etNote;
		dlgBox.show();
	}


}

/*
 * Lets the user set a login or payment password, or finish a phone registration, depending on the
 * call_type extra, which defaults to TYPE_PASS_LOGIN. The Done button sends TYPE_PASS_FORGOT to
 * onRegisterPhone and every other type to updatePassword. Both check the two password fields and
 * post through MyHttpConnection, and one shared handler gets the reply. The base thread flag is
 * set before each post and cleared in the handler, so only one request runs at a time. On success
 * the password is written into myglobal.user and saved, and the screen finishes with RESULT_OK and
 * its own intent.
 */
package com.star.weiyoushejiao;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;

import org.json.simple.JSONObject;
import org.json.simple.JSONValue;
import org.selrivo.base.MyBaseActivity;
import org.selrivo.base.MyHttpConnection;
import org.selrivo.base.MyUtil;

public class wodePassSetActivity extends MyBaseActivity implements OnClickListener
{
	private EditText etPassword1;
	private EditText etPassword2;
	private TextView tvZhanghao;

	/**
	 * The password read from etPassword1 on the last Done tap; the handler stores this value, not
	 * the current field text.
	 */
	private String strPass = "";
	private String phone = "";
	private String smsCode="";
	/**
	 * One of the TYPE_PASS_* constants; it picks the title, the checks, the endpoint and which
	 * password of the user gets updated.
	 */
	private int call_type = 0;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.wode_pass_set_activity);

		call_type = getIntent().getIntExtra("call_type", TYPE_PASS_LOGIN);
		phone = getIntent().getStringExtra("phoneNum");
		smsCode = MyUtil.getStrFromObj(getIntent().getStringExtra("smsCode"));

		initView();
	}

	private void initView()
	{
		RelativeLayout btnBack = (RelativeLayout) findViewById(R.id.btnBack);
		btnBack.setOnClickListener(this);

		TextView tvTitle = (TextView) findViewById(R.id.tvTitle);
		// Only TYPE_PASS_ORDER gets the payment title; the forgotten-payment case uses the plain
		// one.
		if (call_type == TYPE_PASS_ORDER)
			tvTitle.setText("设置支付密码");
		else
			tvTitle.setText("设置密码");

		TextView btnOption = (TextView) findViewById(R.id.btnOption);
		btnOption.setText("完成");
		btnOption.setOnClickListener(this);
		btnOption.setVisibility(View.VISIBLE);

		tvZhanghao = (TextView) findViewById(R.id.tvZhanghao);
		tvZhanghao.setText(myglobal.user.getUserName());

		etPassword1 = (EditText) findViewById(R.id.etPassword1);
		etPassword2 = (EditText) findViewById(R.id.etPassword2);
	}

	private void updatePassword()
	{
		strPass = etPassword1.getText().toString();
		if (strPass.equals(""))
			displayToastShort("请输入密码！");
		else if (!strPass.equals(etPassword2.getText().toString()))
			displayToastShort("两次输入的密码不一样！");
		else if (call_type == TYPE_PASS_ORDER && strPass.length() != 6)
			show_Alert(mContext, "密码必须是6位的数字组合", null);
		else
		{
			// A tap while a request is pending is ignored, not queued.
			if (getThread_flag() == false)
			{
				setThread_flag(true);
				MyHttpConnection con = new MyHttpConnection();
				RequestParams params = new RequestParams();
				params.put("type", Integer.toString(call_type));
				params.put("content", strPass);
				// Resetting a forgotten payment password also sends the phone and SMS code taken
				// from the intent.
				if (call_type == TYPE_PASS_ORDER_FORGOT) {
					params.put("phone",phone);
					params.put("smsCode",smsCode);
				}
				con.post(this, MyHttpConnection.setUserInfo, params, handler);
			}
		}

	}
	

	/**
	 * Registers the phone from the intent with the chosen password and SMS code; an empty phone
	 * shows a toast and closes the screen.
	 */
	private void onRegisterPhone()
	{
		if (phone.equals(""))
		{
			displayToastShort("请输入手机号！");
			finish();
			return;
		}

		strPass = etPassword1.getText().toString();
		if (strPass.equals(""))
			displayToastShort("请输入密码！");
		else if (!strPass.equals(etPassword2.getText().toString()))
			displayToastShort("两次输入的密码不一样！");
		else
		{

			if (getThread_flag() == false)
			{
				setThread_flag(true);
				MyHttpConnection con = new MyHttpConnection();
				RequestParams params = new RequestParams();
				params.put("type", "10");		// type ==10 注册
				params.put("phone", phone);
				params.put("smsCode", smsCode);
				params.put("loginPwd", strPass);
				con.post(this, MyHttpConnection.registerUser, params, handler);
			}
		}
	}

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			int type = msg.getData().getInt("type");
			int state = msg.getData().getInt("state");

			String extraInfo = msg.getData().getString("extraInfo");

			hideProgress();

			// The flag is cleared before the state check so that a failed request still lets the
			// user try again.
			setThread_flag(false);
			if (!CheckHttpReturn(mContext, state))
				return;

			switch (type)
			{
				case MyHttpConnection.registerUser:
					if (state == MyHttpConnection.NET_RESULT_OK)
					{
						displayToastShort("操作成功!");
						// The registration reply carries the new account, which replaces the
						// global user before the result is returned.
						setUserInfo(extraInfo);

						Intent it = getIntent();
						setResult(Activity.RESULT_OK, it);
						finish();
					}
					break;

				case MyHttpConnection.setUserInfo:
					if (state == MyHttpConnection.NET_RESULT_OK)
					{
						String retMsg = "操作成功!";
						if (call_type == TYPE_PASS_LOGIN)
							retMsg = "修改密码成功";
						else if (call_type == TYPE_PASS_ORDER)
							retMsg = "修改支付密码成功";
						displayToastShort(retMsg);

						// TYPE_PASS_ORDER_FORGOT shows the generic success text but still updates
						// the payment password.
						if (call_type == TYPE_PASS_LOGIN)
							myglobal.user.setUserPass (strPass);		// 设置登录密码
						if (call_type == TYPE_PASS_ORDER || call_type == TYPE_PASS_ORDER_FORGOT)
							myglobal.user.setPayPass (strPass);			// 设置支付密码
						MyUtil.saveUserBaseInfo(mContext);

						Intent it = getIntent();
						setResult(Activity.RESULT_OK, it);
						finish();
					}
					break;
			}
		}
	};

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
			case R.id.btnBack:
				finish();
				break;

			case R.id.btnOption:
				if (call_type == TYPE_PASS_FORGOT)
					onRegisterPhone();
				else
					updatePassword();
				break;
		}
	}

	/**
	 * Expects a JSON object holding an "info" object: the user is recycled, refilled from "info",
	 * given the password just sent and fully saved. Null or empty input does nothing, and any
	 * exception is caught and ends the method.
	 */
	private void setUserInfo(String extraInfo)
	{
		if (extraInfo == null || extraInfo.equals(""))
			return;
		try
		{
			JSONObject jsContentObj = (JSONObject) JSONValue.parse(extraInfo);
			if (jsContentObj != null)
			{
				myglobal.user.recycle();
				myglobal.user.setPropertys((JSONObject) jsContentObj.get("info"));
				myglobal.user.setUserPass (strPass);		// 设置登录密码
				MyUtil.saveUserAllInfo(mContext);
			}
		}
		catch (Exception e)
		{
		}
	}
}

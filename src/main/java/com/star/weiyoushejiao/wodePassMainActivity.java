/*
 * Password settings menu: it offers login-password change, payment-password change and a
 * forgotten-password flow. Changing a password first asks for the old one in a MyBaseDialog, sends
 * it to checkUserInfo, and only on success opens wodePassSetActivity. call_type records which
 * password the user picked and is sent both to the server and to the next screen. The dialog's
 * buttons report back to this activity's onClick.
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

public class wodePassMainActivity extends MyBaseActivity implements View.OnClickListener {
	private TextView tvZhanghao;
	private TextView tvShoujiHao;
	
	/**
	 * Set by the menu click before any dialog or request, so the later server check and
	 * startPassSetActivity both see the password type chosen.
	 */
	private int call_type;
	/**
	 * Exists only after show_EditBox; the confirm and cancel cases in onClick rely on a dialog
	 * having been opened.
	 */
	private MyBaseDialog dlgBox;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wode_pass_main_activity);
		
		initView();
	}

	private void initView()	{

		RelativeLayout btnBack = (RelativeLayout)findViewById(R.id.btnBack);
		btnBack.setOnClickListener(this);
		
		TextView tvTitle = (TextView)findViewById(R.id.tvTitle);
		tvTitle.setText("密码设置");
		
		LinearLayout lobtn = (LinearLayout)findViewById(R.id.lobtn_DengluMima);
		lobtn.setOnClickListener(this);
		
		lobtn = (LinearLayout)findViewById(R.id.lobtn_ZhifuMima);
		lobtn.setOnClickListener(this);
		
		lobtn = (LinearLayout)findViewById(R.id.lobtn_ZhaohuiMima);
		lobtn.setOnClickListener(this);
	}
	
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler()	{
		public void handleMessage(Message msg)	{
    		int type = msg.getData().getInt("type");
    		int state = msg.getData().getInt("state");
			
			// 首先要隐藏进度框
        	hideProgress();
        	setThread_flag(false);
			
        	// 检查网络访问状态
        	if (CheckHttpReturn(mContext, state)) {
				switch (type)	{
				case MyHttpConnection.checkUserInfo:	// check old password
					if (state == MyHttpConnection.NET_RESULT_OK)	{
						startPassSetActivity();
					}
					else {
						displayToastShort("密码错误！");
					}
					break;
					
				}
        	}
		}
	};
	
	/**
	 * Sends the password type and entered text; the thread flag drops a second check while one is
	 * pending, and the handler clears it.
	 */
	private void checkPassword(String pass)	{
		if (getThread_flag() == false)  {
			setThread_flag(true);
			
			MyHttpConnection con = new MyHttpConnection();
	  		RequestParams  params = new  RequestParams();
	  				
	  		params.put("type", "" + call_type);
	  		params.put("content", pass);
			con.post(this, MyHttpConnection.checkUserInfo, params, handler);				
		}
	}

	public void onClick(View  v){
		switch (v.getId()) {
		case R.id.btn_confirm_ok:
			// Blank or whitespace-only input keeps the dialog open with a prompt; the untrimmed
			// text is what gets sent.
			if (!dlgBox.editData.trim().equals(""))	{
				dlgBox.dismiss();
				checkPassword(dlgBox.editData);
			}
			else	{
				displayToastShort("请输入密码！");
			}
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
			// With no payment password set yet, verification is skipped and the set screen opens
			// directly.
			if (myglobal.user.getPayPass().equals(""))	{
				startPassSetActivity();
			}
			else	{
				show_EditBox("密码", "为保障您的数据安全，修改密码前请填写原密码。", "");
			}
			break;

		case R.id.lobtn_ZhaohuiMima:
			Intent it = new Intent(mContext, zVerifyActivity.class);
			it.putExtra("call_type", TYPE_PASS_ORDER_FORGOT);
			startActivity(it);
			break;
			
		}
	}

	private void startPassSetActivity()	{
		Intent it = new Intent(mContext, wodePassSetActivity.class);
		it.putExtra("call_type", call_type);
		startActivity(it);
	}
	
	private void show_EditBox(String title, String content, String etNote)	{
		// The activity is passed as both click listeners, which routes the dialog's OK and cancel
		// buttons into this onClick.
		dlgBox = new MyBaseDialog(mContext, R.style.Theme_Transparent, 
			"dlgPassword", title, content, this, this);
		dlgBox.editData = etNote;
		dlgBox.show();
	}
	
}

/*
 * Shows the user's total assets and frozen points, read from myglobal.user when the screen is
 * created. It can also send a password to checkUserInfo once the password dialog is confirmed: the
 * dialog buttons come back through onClick to checkPassword, and the reply arrives in handler. The
 * thread flag allows only one check at a time.
 */
package com.star.weiyoushejiao;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;

import org.selrivo.base.MyBaseActivity;
import org.selrivo.base.MyBaseDialog;
import org.selrivo.base.MyHttpConnection;

/**
 * Shows total assets and frozen points from the cached user, and checks a password with
 * checkUserInfo.
 */
public class wodeJifenActivity extends MyBaseActivity implements View.OnClickListener{
	/**
	 * Sent as the type field of checkUserInfo; nothing here assigns it, so it keeps the int
	 * default of 0.
	 */
	private int call_type;
	private MyBaseDialog dlgBox;
	private TextView tvZongZichan;
	private TextView tvDongjieJifen;
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg_main){
        	int type = msg_main.getData().getInt("type");  //获取返回请求类型
        	int state = msg_main.getData().getInt("state"); //获取返回请求状态
            // The progress display and busy flag are cleared for every reply, whatever its state.
            hideProgress();
           	setThread_flag(false);
       		// Only a non-zero state for checkUserInfo gets a message; success shows nothing.
       		if (CheckHttpReturn(mContext, state)){
       			switch (type) {
				case MyHttpConnection.checkUserInfo: // 校验密码
					if (state != MyHttpConnection.NET_RESULT_OK) {
						displayToastShort("密码错误！");
					}
					break;
				default:
				}
			}
        }
	};
	
    @SuppressWarnings("unchecked")
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wode_jifen_activity);
        initView();
    }
    
	private void initView(){
		RelativeLayout btnBack = (RelativeLayout)findViewById(R.id.btnBack);
		btnBack.setOnClickListener(this);
		TextView tvTitle = (TextView)findViewById(R.id.tvTitle);
		tvTitle.setText("我的积分");
		tvZongZichan = (TextView)findViewById(R.id.tvZongZichan);
		tvDongjieJifen = (TextView)findViewById(R.id.tvDongjieJifen);
		// Read once from the cached user, so these values do not change while the screen stays
		// open.
		tvZongZichan.setText(this.myglobal.user.getRealMoney());
		tvDongjieJifen.setText(this.myglobal.user.getLockMoney());
	}
	
	private void checkPassword(String pass){
		// Sends nothing while another request is running.
		if (!getThread_flag()){
			setThread_flag(true);
			MyHttpConnection con = new MyHttpConnection();
	    	RequestParams params = new RequestParams();
	    	params.put("type", call_type + "");
	    	params.put("content", pass);
	    	con.post(this, MyHttpConnection.checkUserInfo, params, handler);
		}
	}
	
	@Override
	public void onClick(View v){
		switch(v.getId()){
		case  R.id.btn_confirm_ok:     //确定密码
			// A blank entry keeps the dialog open with a prompt; otherwise the dialog closes
			// before the check is sent.
			if (!dlgBox.editData.trim().equals("")){
				dlgBox.dismiss();
				checkPassword(dlgBox.editData);
			}else{
				this.displayToastShort("请输入密码！");
			}
			break;
		case  R.id.btn_confirm_no: //取消
			dlgBox.dismiss();
			break;
		case R.id.btnBack:
			this.finish();
			break;
		default: break;
		}
	}
	
	private void show_EditBox(String title, String content, String etNote){
		dlgBox = new MyBaseDialog(mContext, R.style.Theme_Transparent, "dlgPassword", title, content, this, this);
		dlgBox.editData = etNote;
		dlgBox.show();
	}
	
}

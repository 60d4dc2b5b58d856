/*
 * Withdrawal flow: the screen loads the current payout account and balance on open, can replace
 * the account through a picker started for result, and posts the amount. Both requests share a
 * thread flag: a new request is skipped while one is pending, and the handler clears the flag on
 * every reply. The handler fills the views from the account reply and opens the withdrawal history
 * after a successful request.
 */
package com.star.weiyoushejiao;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;

import org.json.simple.JSONObject;
import org.json.simple.JSONValue;
import org.selrivo.base.MyBaseActivity;
import org.selrivo.base.MyHttpConnection;
import org.selrivo.base.MyUtil;
import org.selrivo.items.UserBankItem;

/**
 * Withdrawal screen. It loads the saved payout account and balance with getUserBankDefInfo, lets the
 * user pick an account and submits an amount with requestTixian.
 */
public class tixianActivity extends MyBaseActivity implements View.OnClickListener{
	TextView tv_sel_name, tv_sel_account, tv_can_price;
	EditText et_price;
	/**
	 * Starts as an empty item and is filled either from the server reply or replaced whole by the
	 * picker's parcel.
	 */
	UserBankItem userBankInfo = new UserBankItem();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tixian);
		InitView();
	}
	
	private void InitView() {
		RelativeLayout btnBack = (RelativeLayout) findViewById(R.id.btnBack);
		btnBack.setOnClickListener(this);
		TextView tvTitle = (TextView) findViewById(R.id.tvTitle);
		tvTitle.setText("提现");
		TextView btnOption = (TextView) findViewById(R.id.btnOption);
		btnOption.setVisibility(View.VISIBLE);
		btnOption.setText("记录");
		btnOption.setOnClickListener(this);
		
		tv_sel_name = (TextView)findViewById(R.id.tv_sel_name);
		tv_sel_account = (TextView)findViewById(R.id.tv_sel_account);
		tv_can_price = (TextView)findViewById(R.id.tv_can_price);
		et_price = (EditText)findViewById(R.id.et_price);
		
		findViewById(R.id.ll_sel_mode).setOnClickListener(this);
		findViewById(R.id.btn_sel_allprice).setOnClickListener(this);
		findViewById(R.id.btn_tixian).setOnClickListener(this);
		
		getData();		
	}
	
	void setView(){
		tv_sel_account.setVisibility(View.VISIBLE);
		// The type code picks which account field is shown. Any other code leaves the labels as
		// they were, but the account line is still made visible.
		if("9".equals(userBankInfo.txType)){
			tv_sel_name.setText(userBankInfo.bankName);
			tv_sel_account.setText(userBankInfo.ubAccNumber);
		}else if("10".equals(userBankInfo.txType)){
			tv_sel_name.setText("微信");
			tv_sel_account.setText(userBankInfo.uwAccNumber);
		}else if("11".equals(userBankInfo.txType)){
			tv_sel_name.setText("支付宝");
			tv_sel_account.setText(userBankInfo.uzAccNumber);
		}
	}
	
	void getData(){
		// Skipped silently while another request is pending. The handler resets the flag and hides
		// the progress.
		if (!getThread_flag()) {
			setThread_flag(true);
			MyHttpConnection con = new MyHttpConnection();
	        RequestParams param = new RequestParams();
	        con.post(this, MyHttpConnection.getUserBankDefInfo, param, handler);
			showProgress();
		}
	}
	
	void requestTixian(){
		// ubId stays empty until getUserBankDefInfo or the picker fills it in.
		if("".equals(userBankInfo.ubId)){
			displayToastShort("请选择提现方式");
			return;
		}
		String money = et_price.getText().toString().trim();
		// An amount of 0 or below, such as "0" or "-5", is rejected here. The trimmed text, not
		// the parsed number, is what gets posted.
		if(MyUtil.getDoubleFromString(money)<=0.0){
			displayToastShort("请输入提现金额");
			return;
		}
		if (!getThread_flag()) {
			setThread_flag(true);
			MyHttpConnection con = new MyHttpConnection();
	        RequestParams param = new RequestParams();
	        param.put("ubId", userBankInfo.ubId);
	        param.put("money", money);
	        con.post(this, MyHttpConnection.requestTixian, param, handler);
			showProgress();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_sel_mode:
			startActivityForResult(new Intent(mContext, tixianSelModeActivity.class),720);
			break;

		case R.id.btn_sel_allprice:
			// Copies the stored balance into the amount box, or "0.0" when none is stored, which
			// the check in requestTixian then rejects.
			et_price.setText("".equals(myglobal.user.getRealMoney())?"0.0":myglobal.user.getRealMoney());
			break;

		case R.id.btn_tixian:
			requestTixian();
			break;
			
		case R.id.btnBack:
        	finish();
			break;
		case R.id.btnOption:
			startActivity(new Intent(mContext, tixianListActivity.class));
			break;
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(resultCode==RESULT_OK){
			switch(requestCode){
			case 720://选择提现方式
				// Only the picker's RESULT_OK is handled, so cancelling keeps the previous
				// account.
				userBankInfo = data.getParcelableExtra("info");
				setView();
				break;
			}
		}
	}
	
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			int type = msg.getData().getInt("type");
			int state = msg.getData().getInt("state");
			String extraInfo = msg.getData().getString("extraInfo");
			
			// Reset before the result check, so a failed or rejected reply still unblocks the next
			// request.
			setThread_flag(false);
			hideProgress();
			if (CheckHttpReturn(mContext, state)) {
				switch (type) {
				case MyHttpConnection.getUserBankDefInfo:
					if(state == MyHttpConnection.NET_RESULT_OK){
						if (extraInfo == null || extraInfo.equals("")) {
							return;
						}
						try {
							JSONObject jsContentObj = (JSONObject) JSONValue.parse(extraInfo);
							if (jsContentObj != null){
								JSONObject jsonInfo = (JSONObject) jsContentObj.get("userBankInfo");
								// With no saved account, the label becomes a prompt and realMoney
								// is not refreshed. The balance line below then shows whatever
								// balance was already stored.
								if(jsonInfo==null){
									tv_sel_name.setText("请选择提现方式");
									tv_sel_account.setVisibility(View.GONE);
								}else{
									userBankInfo.setPropertys(jsonInfo);
									myglobal.user.setRealMoney(MyUtil.getStrFromObj(jsContentObj.get("realMoney")));
									setView();
								}
								
								//显示可提现金额
								tv_can_price.setText("可用提现金额："+(""
										.equals(myglobal.user.getRealMoney()) ? "0.00"
										: myglobal.user.getRealMoney()) + "元");
							}
						} catch (Exception x) { }
					}						
					break;
				case MyHttpConnection.requestTixian:
					if(state == MyHttpConnection.NET_RESULT_OK){
						displayToastShort("提现提交成功");
						// This screen is not finished, so going back from the history list returns
						// to it.
						Intent intent = new Intent(mContext, tixianListActivity.class);
						startActivity(intent);
					}
					break;
				}
			}
		}
	};
}

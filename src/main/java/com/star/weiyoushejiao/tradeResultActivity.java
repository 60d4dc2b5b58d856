/*
 * Shows the outcome of a completed trade. It reads the target's name, the amount and call_type
 * from the intent set by tradeProcActivity, writes a status line and the amount, and closes on
 * either button.
 */
package com.star.weiyoushejiao;

import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import org.selrivo.base.MyBaseActivity;

public class tradeResultActivity extends MyBaseActivity implements View.OnClickListener {
	
	/**
	 * These must match the values in tradeProcActivity, since call_type arrives as an intent
	 * extra. A missing extra reads as a transfer.
	 */
	public static int CALL_ZHUAN = 0;
	public static int CALL_UP = 1;
	public static int CALL_DOWN = 2;
	
	private int call_type = 0;
	
	private String userIdx;
	private String userName;
	private String money;
	
	private TextView tvStatus;
	private TextView tvContent;
			
	@Override
	protected void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    setContentView(R.layout.trade_result_activity);
	    
	    userIdx = getIntent().getStringExtra("userIdx");
	    userName = getIntent().getStringExtra("userName");
	    money = getIntent().getStringExtra("money");
	    call_type = getIntent().getIntExtra("call_type", CALL_ZHUAN);
	    
	    //初始化界面
	    InitView();
	}
	
	//////////////////////////////////////////////////////////
	//
	//	初始化界面
	//
	//////////////////////////////////////////////////////////
	
	private void InitView() {
		//返回按钮
		RelativeLayout btnBack = (RelativeLayout)findViewById(R.id.btnBack);
		btnBack.setOnClickListener(this);
		
		//页面标题
		TextView tvTitle = (TextView)findViewById(R.id.tvTitle);
		tvTitle.setText("交易详情");
				
		//确认按钮
		findViewById(R.id.btnCofirm).setOnClickListener(this);
		
		//状态
		tvStatus = (TextView)findViewById(R.id.tvStatus);
		String title = "";
		// A value outside 0 to 2 leaves the status empty.
		if (call_type == CALL_ZHUAN) {
			title = "转账给" + userName;
		} 
		if (call_type == CALL_UP) {
			title = "添加" + userName + "的积分";
		}
		if (call_type == CALL_DOWN) {
			title = "扣除" + userName + "的积分";
		}
		tvStatus.setText(title);
		//内容
		tvContent = (TextView)findViewById(R.id.tvContent);		
		// The amount is shown exactly as typed, prefixed with the yuan sign; for example, an input
		// of 50 shows ¥50.
		tvContent.setText("¥" + money);
	}
	
	//////////////////////////////////////////////////////////
	//
	//	按钮和查询栏目条
	//
	//////////////////////////////////////////////////////////

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Back falls through to confirm, so both simply finish and return to the screen below.
		case R.id.btnBack:			
		case R.id.btnCofirm:
			finish();
			break;
		default:
			break;
		}
	}
}

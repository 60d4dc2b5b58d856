/*
 * Shows one withdrawal record, passed in as the "info" extra, with its amount, status text,
 * reason, account and dates. The account line depends on txType, and a response date that contains
 * "0000" is shown blank.
 */
package com.star.weiyoushejiao;

import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import org.selrivo.base.MyBaseActivity;
import org.selrivo.base.MyUtil;
import org.selrivo.items.TixianItem;

public class tixianDetailActivity extends MyBaseActivity implements View.OnClickListener
{
	TixianItem info;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tixian_detail);
        
        // The record comes from tixianListActivity's item click; InitView reads its fields
        // directly.
        info = getIntent().getParcelableExtra("info");
        InitView();
    }
    
    private void InitView(){
        //获取页面头
        RelativeLayout btnBack = (RelativeLayout) findViewById(R.id.btnBack);
        btnBack.setOnClickListener(this);
        ((TextView)findViewById(R.id.tvTitle)).setText("提现详细");

        ((TextView)findViewById(R.id.tv_money)).setText("+" + info.money);
        ((TextView)findViewById(R.id.tv_status)).setText(tixianListActivity.statusStrs[MyUtil.getIntFromString(info.status)]);
        ((TextView)findViewById(R.id.tv_reason)).setText(info.reason);
        // Code 9 shows the bank name with its card number, 10 the WeChat account and 11 the Alipay
        // account. Any other code leaves the line empty.
        String account = "";
        if("9".equals(info.txType)){
			account = info.ubBankName + "(" + info.ubAccNumber+ ")";
        }else if("10".equals(info.txType)){
			account = "微信(" + info.uwAccNumber+ ")";
        }else if("11".equals(info.txType)){
			account = "支付宝(" + info.uzAccNumber+ ")";
        }
        ((TextView)findViewById(R.id.tv_mode)).setText(account);
        ((TextView)findViewById(R.id.tv_reqDate)).setText(info.reqDate);
        ((TextView)findViewById(R.id.tv_resDate)).setText(info.resDate.indexOf("0000")==-1?info.resDate:"");
    }
    
	@Override
	public void onClick(View v)
	{
        switch (v.getId()) {
		case R.id.btnBack:
			finish();
			break;
		default:
			break;
		}
	}
}

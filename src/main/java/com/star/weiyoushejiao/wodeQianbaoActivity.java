/*
 * Shows the user's wallet: the balance and referral count from myglobal.user, which is loaded from
 * storage first if it is null, and six entries that lead elsewhere. Every entry starts another
 * activity except the bank card one, which only shows an alert. Back closes the screen.
 */
package com.star.weiyoushejiao;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import org.selrivo.base.MyBaseActivity;
import org.selrivo.base.MyHttpConnection;
import org.selrivo.base.MyUtil;

public class wodeQianbaoActivity extends MyBaseActivity implements OnClickListener
{
	private TextView tvTotalMoney;
 	private TextView tvTuijianShu;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.wode_qianbao_activity);

		initView();
	}

	private void initView()
	{
		RelativeLayout btnBack = (RelativeLayout) findViewById(R.id.btnBack);
		btnBack.setOnClickListener(this);

		TextView tvTitle = (TextView) findViewById(R.id.tvTitle);
		tvTitle.setText("我的钱包");

		LinearLayout lobtn = (LinearLayout) findViewById(R.id.lobtn_Fukuan);
		lobtn.setOnClickListener(this);
		LinearLayout lobtn1 = (LinearLayout) findViewById(R.id.lobtn_Jifen);
		lobtn1.setOnClickListener(this);
		LinearLayout lobtn2 = (LinearLayout) findViewById(R.id.lobtn_YinhangKa);
		lobtn2.setOnClickListener(this);
		LinearLayout lobtn3 = (LinearLayout) findViewById(R.id.lobtn_Qianbao1);
		lobtn3.setOnClickListener(this);
		LinearLayout lobtn4 = (LinearLayout) findViewById(R.id.lobtn_Qianbao2);
		lobtn4.setOnClickListener(this);
		LinearLayout lobtn5 = (LinearLayout) findViewById(R.id.lobtn_Qianbao3);
		lobtn5.setOnClickListener(this);

		// The views below read myglobal.user directly, so it has to be loaded before them.
		if (myglobal.user == null)		// 读取玩家数据
			MyUtil.loadUserInfo(mContext);
		tvTotalMoney = (TextView) findViewById(R.id.tvTotalMoney);
		tvTotalMoney.setText(myglobal.user.getRealMoney());
		tvTuijianShu = (TextView) findViewById(R.id.tvTuijianShu);
		// The count is appended to a fixed label, e.g. a count of 5 shows "推荐：5".
		tvTuijianShu.setText ("推荐：" + myglobal.user.getRCcount());
	}


	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
			case R.id.btnBack:
				finish();
				break;
			case R.id.lobtn_Fukuan:
				{
					Intent it = new Intent(this, wodeChargeActivity.class);
					startActivity(it);
				}
				break;
			case R.id.lobtn_Jifen:
				{
					Intent it = new Intent(this, wodeJifenActivity.class);
					startActivity(it);
				}
				break;
			case R.id.lobtn_YinhangKa:
				{
						// This entry opens nothing; an alert points the user to finance instead.
						show_Alert(mContext,"下分系统开发中，请联系财务",null);
				}
				break;

			case R.id.lobtn_Qianbao1:
				{
					Intent it = new Intent(this, WebViewActivity.class);
					// The help page URL is built on the photo_url base with idx=1, and the web
					// view is titled for customer service.
					it.putExtra("urlStr", MyHttpConnection.photo_url + "Home/My/help?idx=1");
					it.putExtra("title", "联系客服");
					startActivity(it);
				}
				break;
			case R.id.lobtn_Qianbao2:
				{
					// The second wallet entry lists the referred players, and the third opens the
					// trade log.
					Intent it = new Intent(this, wodeWanjiaListActivity.class);
					startActivity(it);
				}
				break;
			case R.id.lobtn_Qianbao3:
				{
					Intent it = new Intent(this, tradeLogActivity.class);
					startActivity(it);
				}
				break;
		}
	}

}

/*
 * Shows one transaction's details. onCreate reads the logIdx extra, builds the views, then
 * getTradeData posts that id as "logId" to the server. The handler takes the reply and passes its
 * text to setTradeInfo, which parses the JSON "info" object and fills the amount, description,
 * status and time fields. No request is sent when logIdx is null or empty, so the fields stay
 * blank.
 */
package com.star.weiyoushejiao;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;

import org.json.simple.JSONObject;
import org.json.simple.JSONValue;
import org.selrivo.base.MyBaseActivity;
import org.selrivo.base.MyHttpConnection;
import org.selrivo.base.MyUtil;

public class tradeDetailActivity extends MyBaseActivity implements View.OnClickListener {

	private String logIdx = "";
	private TextView tvFukuanJine;
	private TextView tvShoukuanFang;
	private TextView tvZhuanzhangShuoming;
	private TextView tvDangqianZhuangtai;
	private TextView tvJiaoyiShijian;
	/**
	 * Clears progress and the thread flag before checking the result, so a failed reply still
	 * frees the flag.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			int type = msg.getData().getInt("type");
			int state = msg.getData().getInt("state");
			String extraInfo = msg.getData().getString("extraInfo");

			hideProgress();
			setThread_flag(false);
			if (!CheckHttpReturn(mContext, state)) {
				return;
			}
			switch (type) {
			case MyHttpConnection.getTransactionLogInfo://获取详情
			{
				if (state == MyHttpConnection.NET_RESULT_OK) {
					setTradeInfo(extraInfo);
				}
			}
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.trade_detail_activity);
		// Must be read before getTradeData runs, since that call sends it as the request id.
		logIdx = getIntent().getStringExtra("logIdx");
		InitView();

		getTradeData();
	}

	private void InitView() {
		RelativeLayout btnBack = (RelativeLayout) findViewById(R.id.btnBack);
		btnBack.setOnClickListener(this);
		TextView tvTitle = (TextView) findViewById(R.id.tvTitle);
		tvTitle.setText("交易详情");

		tvFukuanJine = (TextView) findViewById(R.id.tvFukuanJine);
		tvShoukuanFang = (TextView) findViewById(R.id.tvShoukuanFang);
		tvZhuanzhangShuoming = (TextView) findViewById(R.id.tvZhuanzhangShuoming);
		tvDangqianZhuangtai = (TextView) findViewById(R.id.tvDangqianZhuangtai);
		tvJiaoyiShijian = (TextView) findViewById(R.id.tvJiaoyiShijian);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnBack:
			finish();
			break;
		default:
			break;
		}

	}

	private void getTradeData() {
		if (logIdx != null && !logIdx.equals("")) {
			// The shared flag skips the request if another one is still running.
			if (getThread_flag() == false) {
				setThread_flag(true);
				MyHttpConnection con = new MyHttpConnection();
				RequestParams params = new RequestParams();
				params.put("logId", logIdx);
				con.post(this, MyHttpConnection.getTransactionLogInfo, params, handler);
			}
		}
	}

	private void setTradeInfo(String extraInfo) {
		if (extraInfo != null && !extraInfo.equals("")) {
			// Parse or cast failures, including a missing "info" object that makes infoObj null,
			// are caught below and leave the fields as they were.
			try {
				JSONObject jsContentObj = (JSONObject) JSONValue.parse(extraInfo);
				if (jsContentObj != null) {
					JSONObject infoObj = (JSONObject) jsContentObj.get("info");

					// mnInOut "0" colours the amount green with a leading plus, and any other
					// value gives dark grey and a minus; for example money 12.50 with mnInOut 0
					// shows +12.50.
					if (MyUtil.getStrFromObj(infoObj.get("mnInOut")).equals("0")) {// 收入
						tvFukuanJine.setTextColor(Color.parseColor("#1aad19"));// 收入
						tvFukuanJine.setText("+" + MyUtil.getStrFromObj(infoObj.get("money")));
					} else {
						tvFukuanJine.setTextColor(Color.parseColor("#393a3f"));
						tvFukuanJine.setText("-" + MyUtil.getStrFromObj(infoObj.get("money")));
					}
					tvZhuanzhangShuoming.setText(MyUtil.getStrFromObj(infoObj.get("title")));
					tvDangqianZhuangtai.setText(MyUtil.getStrFromObj(infoObj.get("content")));
					tvJiaoyiShijian.setText(MyUtil.getStrFromObj(infoObj.get("logDate")));
				}

			} catch (Exception e) {
			}
		}
	}

}

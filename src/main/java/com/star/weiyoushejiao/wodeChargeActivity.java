/*
 * Lets the user top up an account in three steps. It loads the allowed amounts for each channel,
 * lets the user pick a channel and an amount, and then asks the server for an order. Both requests
 * go out through MyHttpConnection and come back to handler. For an order reply, handler calls
 * either gotoPay, which opens a web page, or goto_zhifu. goto_zhifu looks up the SDK channel on a
 * worker thread, and mHandler then starts FWPay.pay on the main thread. The thread flag allows one
 * request at a time, and money, payOrderNo and payMode carry the order into the payment step.
 */
package com.star.weiyoushejiao;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nordetia.jubaosdk.common.core.OnPayResultListener;
import com.nordetia.jubaosdk.common.util.ToastUtil;
import com.nordetia.jubaosdk.shell.FWPay;
import com.nordetia.jubaosdk.shell.PayOrder;
import com.loopj.android.http.RequestParams;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.JSONValue;
import org.selrivo.base.MyBaseActivity;
import org.selrivo.base.MyBaseDialog;
import org.selrivo.base.MyHttpConnection;
import org.selrivo.dlg.DlgPayList;
import org.selrivo.items.PayItem;

/**
 * Recharge screen. The user picks a channel and an amount, generationPayOrder creates an order, and then
 * either a web pay page opens or the FWPay SDK takes over.
 */
public class wodeChargeActivity extends MyBaseActivity implements View.OnClickListener, OnPayResultListener{
	/**
	 * Maps a mode code to the paytype value that gotoPay puts in the web page address; it is
	 * filled once in the static block below.
	 */
	private static Map<String,String> payTypeMap = new HashMap<String,String>();
	private MyBaseDialog dlgBox;
	private TextView tvAmount;
	private ImageView ivZhifuBao;
	private ImageView ivWeixinZhifu;
	private ImageView ivunionpay;
	/**
	 * Amount of the current order, with two decimals as set by generationPayOrder; it stays "0"
	 * until an order is requested.
	 */
	private String money = "0";
	/**
	 * Order number from the last generationPayOrder reply, used by both payment paths.
	 */
	private String payOrderNo = "";
	/**
	 * Channel chosen on screen: "10" for WeChat, "11" for Alipay, "12" for UnionPay, as set by
	 * ChangeZhifuStatus.
	 */
	private String zhifu_mode = "10";
	/** zhifu_mode when the order was requested: the reply and the payment follow the order's channel. */
	private String payMode = "10";
	/**
	 * Amounts offered per channel, filled from the getPayMoneyList reply.
	 */
	private ArrayList<PayItem> arrWeixinItems = new ArrayList<PayItem>();
	private ArrayList<PayItem> arrAlipayItems = new ArrayList<PayItem>();
	private ArrayList<PayItem> arrUnionpayItems = new ArrayList<PayItem>();
	/**
	 * Points at one of the three lists above, picked when the amount field is tapped; assignment
	 * shares the list rather than copying it.
	 */
	private ArrayList<PayItem> arrItems = new ArrayList<PayItem>();
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler(){
        @SuppressWarnings("unchecked")
        @Override
        public void handleMessage(Message msg_main){
        	int type = msg_main.getData().getInt("type");  //获取返回请求类型
        	int state = msg_main.getData().getInt("state"); //获取返回请求状态
            String extraInfo = msg_main.getData().getString("extraInfo"); //获取返回内容
            // Every reply clears the progress display and the busy flag before it is checked, so a
            // new request can start even when this reply is rejected.
            hideProgress();
           	setThread_flag(false);
       		if (CheckHttpReturn(mContext, state)){
       			switch (type) {
       			case MyHttpConnection.generationPayOrder:  //我的订单
       				if (state == MyHttpConnection.NET_RESULT_OK){
       					JSONObject jsContentObj  = (JSONObject) JSONValue.parse(extraInfo);
   						if (jsContentObj != null){
   							String orderNo = (String) jsContentObj.get("orderNo");
   							String laidianfu = (String) jsContentObj.get("laidianfu");
   							// payOrderNo must be set before gotoPay or goto_zhifu runs, since both
   							// put it into the payment.
   							payOrderNo = orderNo;
   							// A laidianfu of "1", or a UnionPay order, goes to the web page;
   							// anything else goes to the SDK.
   							if ("1".equals(laidianfu) || "12".equals(payMode)){
   								//调取网页方式支付
   								gotoPay();
   							}else{
   								//直接调取微信或支付宝待支付界面
   								goto_zhifu();
   							}
   						}
       				}
       				break;
       			case MyHttpConnection.getPayMoneyList: //获取支付金额
       				if (state == MyHttpConnection.NET_RESULT_OK){
       					JSONObject jsContentObj  = (JSONObject) JSONValue.parse(extraInfo);
   						if (jsContentObj != null){
   							// json-simple parses whole numbers as Long, so each entry must be an
   							// integer; a decimal entry would be a Double and would fail the cast.
   							JSONArray jsWeixinArray = (JSONArray) jsContentObj.get("weixinList");
   							JSONArray jsAlipayArray = (JSONArray) jsContentObj.get("alipayList");
   							JSONArray unionpayList = (JSONArray) jsContentObj.get("unionpayList");
   							// Items are appended rather than replaced, and a missing list leaves
   							// that channel with no items.
   							if (jsWeixinArray != null){
   								for(int i=0;i < jsWeixinArray.size();i++){
   									Long jsWeixin = (Long) jsWeixinArray.get(i);
   									PayItem item = new PayItem();
   									item.money = "" + jsWeixin;
   									arrWeixinItems.add(item);
   								}
   							}
   							
   							if (jsAlipayArray != null){
   								for(int i=0;i < jsAlipayArray.size();i++){
   									Long jsAlipay = (Long) jsAlipayArray.get(i);
   									PayItem item = new PayItem();
   									item.money = "" + jsAlipay;
   									arrAlipayItems.add(item);
   								}
   							}
   							
   							if (unionpayList != null){
   								for(int i=0;i < unionpayList.size();i++){
   									Long jsUnionPay  = (Long) unionpayList.get(i);
   									PayItem item = new PayItem();
   									item.money = "" + jsUnionPay;
   									arrUnionpayItems.add(item);
   								}
   							}
   						}
       				}
       				break;
       			default:
       				break;
       			}
       		}
        }
    };
    
    static{
    	payTypeMap.put("11", "alipaywap");
    	payTypeMap.put("10", "wxh5");
    	payTypeMap.put("12", "kuaijie");
    }
    
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wode_charge_activity);
        initView();
        // initView sets zhifu_mode to "11", but this call runs after it, so the screen opens on
        // WeChat with mode "10" and shows the amount hint.
        ChangeZhifuStatus("0");
        //get payMoney list
        getPayMoneyList();
	}

	@SuppressLint("ClickableViewAccessibility")
	private void initView(){
		RelativeLayout btnBack = (RelativeLayout)findViewById(R.id.btnBack);
		btnBack.setOnClickListener(this);
		TextView tvTitle = (TextView)findViewById(R.id.tvTitle);
		tvTitle.setText("充值");
		LinearLayout lobtn = (LinearLayout)findViewById(R.id.lobtn_ZhifuBao);
		lobtn.setOnClickListener(this);
		LinearLayout lobtn1 = (LinearLayout)findViewById(R.id.lobtn_WeixinZhifu);
		lobtn1.setOnClickListener(this);
		
		LinearLayout lobtn2 = (LinearLayout)findViewById(R.id.lobtn_unionpay);
		lobtn2.setOnClickListener(this);
		findViewById(R.id.btnPay).setOnClickListener(this);
		tvAmount = (TextView)findViewById(R.id.tvAmount);
		tvAmount.setOnClickListener(this);
		ivZhifuBao = (ImageView)findViewById(R.id.ivZhifuBao);
		ivWeixinZhifu = (ImageView)findViewById(R.id.ivWeixinZhifu);
		ivunionpay = (ImageView)findViewById(R.id.ivunionpay);
		zhifu_mode = "11";
	}
	
	/**
	 * Index "0", "1" or "2" selects one icon and sets the matching mode; any other index leaves
	 * both unchanged. In every case the amount text is reset to the hint, so an amount picked for
	 * one channel is not kept for another.
	 */
	private void ChangeZhifuStatus(String index){
		if (index.equals("1")){
			ivZhifuBao.setSelected(true);
			ivWeixinZhifu.setSelected(false);
			ivunionpay.setSelected(false);
			zhifu_mode = "11";
		}else if(index.equals("0")){
			ivZhifuBao.setSelected(false);
			ivWeixinZhifu.setSelected(true);
			ivunionpay.setSelected(false);
			zhifu_mode = "10";
		}else if(index.equals("2")){
			ivZhifuBao.setSelected(false);
			ivWeixinZhifu.setSelected(false);
			ivunionpay.setSelected(true);
			zhifu_mode = "12";
		}
		String hint = tvAmount.getHint().toString();
		tvAmount.setText(hint);
	}
	
	@Override
	public void onClick(View v){
		switch(v.getId()){
		case  R.id.btn_confirm_ok:     //确定密码
			// The dialog closes only when the entry is not blank; the entry is not used any
			// further here.
			if (!dlgBox.editData.trim().equals("")){
				dlgBox.dismiss();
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
		case R.id.tvAmount:
			// Alipay uses arrAlipayItems, WeChat arrWeixinItems and UnionPay arrUnionpayItems, matching
			// how the getPayMoneyList reply filled them.
			if (zhifu_mode.equals("11")){
				arrItems = arrAlipayItems;
			}else if (zhifu_mode.equals("10")){
				arrItems = arrWeixinItems;
			}else if (zhifu_mode.equals("12")){
				arrItems = arrUnionpayItems;
			}
			// Shows arrItems in a dialog at the bottom of the screen, with the dim behind the
			// dialog turned off.
			final DlgPayList dlg = new DlgPayList(mContext, R.style.DialogSlideAnim);
			dlg.mPayListInfo = arrItems;
			Window window = dlg.getWindow();
	        WindowManager.LayoutParams wlp = window.getAttributes();
	        wlp.gravity = Gravity.BOTTOM;
	        wlp.flags &= ~WindowManager.LayoutParams.FLAG_DIM_BEHIND;
	        window.setAttributes(wlp);
			dlg.show();
			dlg.setOnDismissListener(new DialogInterface.OnDismissListener(){
				@Override
				public void onDismiss(DialogInterface d) {
					// Only a confirmed choice replaces the amount text; a cancelled dialog keeps
					// the current text.
					if (dlg.isOK){
						tvAmount.setText(dlg.mMoney);
						
					}
				}
			});
			break;
		case R.id.lobtn_WeixinZhifu: ChangeZhifuStatus("0");break;		//微信
		case R.id.lobtn_ZhifuBao: ChangeZhifuStatus("1");break;			//支付宝
		case R.id.lobtn_unionpay: ChangeZhifuStatus("2"); break;		//银联
		case R.id.btnPay: onPayActivity();break;				//充值
		default: break;
		}
	}
	
	/**
	 * Checks that the amount text, or the hint when the text is empty, parses as a number; for
	 * example "abc" shows a toast and stops. Here only the parse matters, since generationPayOrder
	 * parses and formats the amount again.
	 */
	private void onPayActivity(){
		String amount = tvAmount.getText().toString();
		if (TextUtils.isEmpty(amount)){
			amount = tvAmount.getHint().toString();
		}
		try{
			Float fAmount = Float.parseFloat(amount);
			DecimalFormat df = new DecimalFormat("0.00");
			df.format(fAmount);
		} catch(NumberFormatException e){
			e.printStackTrace();
			displayToastShort("请选择有效数字！");
			return;
		}
		//generation pay orderNo
		generationPayOrder();
	}
	
	/**
	 * Bound to the main looper so the worker thread in goto_zhifu can report back. A what of 0
	 * means the lookup threw, and 1 carries the channel JSON text in obj.
	 */
	private Handler mHandler = new Handler(Looper.getMainLooper()){
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0://连接网络错误
				ToastUtil.showToast(wodeChargeActivity.this, "网络错误", Toast.LENGTH_SHORT);
				break;
			case 1:
				try {
					String channelType = (String)msg.obj;
					// An empty JSON array means no channel is open for this order.
					if("[]".equals(channelType)) {
						ToastUtil.showToast(wodeChargeActivity.this, "未开通支付通道", Toast.LENGTH_SHORT);
						return;
					}
					org.json.JSONArray array = new org.json.JSONArray(channelType);
					// The array is read by position: a WeChat order takes element 1 and an Alipay
					// order element 0, so "[3,7]" gives 7 for WeChat and 3 for Alipay. Any other
					// mode keeps 0, and an array that is too short throws JSONException, which
					// leads to the configuration-error toast.
					int index = 0;
					if (payMode.equals("10")){
						index = array.getInt(1);
					}else if (payMode.equals("11")){
						index = array.getInt(0);
					}
					PayOrder order = new PayOrder()
							.setAmount(money)
							.setGoodsName("测试商品")
							.setPayId(payOrderNo)
							.setPlayerId(myglobal.user.getUserIdx());
					// This activity is also the result listener, so onSuccess or onFailed shows
					// the SDK's message.
					FWPay.pay(wodeChargeActivity.this, order, index, wodeChargeActivity.this);
				} catch (JSONException e) {
					e.printStackTrace();
					ToastUtil.showToast(wodeChargeActivity.this, "支付通道配置错误", Toast.LENGTH_SHORT);
				}
				break;
			}
		};
	};
	
	private void goto_zhifu(){
		// The channel lookup runs on a new thread that touches no views, and any exception there
		// is reported as message 0.
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					PayOrder order = new PayOrder()
							.setAmount(money)
							.setGoodsName("测试商品")
							.setPayId(payOrderNo)
							.setPlayerId(myglobal.user.getUserIdx());
					String channelType = FWPay.getChannelType(order);
					Message message=Message.obtain();
					message.obj = channelType;
					message.what=1;
					mHandler.sendMessage(message);
				} catch (Exception e) {
					e.printStackTrace();
					mHandler.sendEmptyMessage(0);
				}
			}
		}).start();
	}
	
	private void gotoPay(){
		Intent intent = new Intent();
		// money is already formatted, e.g. "12.50", and paytype comes from payTypeMap for the
		// order's mode.
		StringBuffer urlStr = new StringBuffer("https://payhost.example/pay/pay.php");
		urlStr.append("?").append("total_fee=").append(money).append("&")
				.append("paytype=").append(payTypeMap.get(payMode)).append("&")
				.append("orderno=").append(payOrderNo);
		intent.putExtra("urlStr", urlStr.toString());
		intent.putExtra("title", "付费发起页面");
		intent.setClass(this, WebViewActivity.class);
		startActivity(intent);
	}
	
	/**
	 * Reads the amount text, or the hint when it is empty, and formats it with "0.00", so "12.5"
	 * becomes "12.50"; a bad number shows a toast and stops. The request is posted only when no
	 * other request is running, so a second tap during a request creates no second order.
	 */
	private void generationPayOrder(){
		String amount = tvAmount.getText().toString();
		if (TextUtils.isEmpty(amount)){
			amount = tvAmount.getHint().toString();
		}
		try{
			Float fAmount = Float.parseFloat(amount);
			DecimalFormat df = new DecimalFormat("0.00");
			amount = df.format(fAmount);
		} catch(NumberFormatException e){
			e.printStackTrace();
			displayToastShort("请输入有效数字！");
			return;
		}
		if (!getThread_flag()){
			setThread_flag(true);
			// money and payMode are set only when the order request goes out, so the web page and
			// the SDK charge the same amount, on the same channel, as the order.
			money = amount;
			payMode = zhifu_mode;
			MyHttpConnection con = new MyHttpConnection();
	    	RequestParams params = new RequestParams();
	    	params.put("payMoney", amount);
	    	params.put("fromPt", "" + zhifu_mode);
	    	con.post(this, MyHttpConnection.generationPayOrder, params, handler);
		}
	}
	
	/**
	 * Called from onCreate; if the busy flag is already set, nothing is sent and the three amount
	 * lists stay empty.
	 */
	private void getPayMoneyList(){
		if (!getThread_flag()){
			setThread_flag(true);
			MyHttpConnection con = new MyHttpConnection();
	    	RequestParams params = new RequestParams();
	    	con.post(this, MyHttpConnection.getPayMoneyList, params, handler);
		}
	}

	@Override
	public void onSuccess(Integer code, String message, String payId) {
		ToastUtil.showToast(wodeChargeActivity.this, message, Toast.LENGTH_SHORT);
	}

	@Override
	public void onFailed(Integer code, String message, String payId) {
		ToastUtil.showToast(wodeChargeActivity.this, message, Toast.LENGTH_SHORT);
	}
	
	@Override
	protected void onDestroy() {
	    super.onDestroy();
	}
	
	private void show_EditBox(String title, String content, String etNote){
		dlgBox = new MyBaseDialog(mContext, R.style.Theme_Transparent, "dlgPassword", title, content, this, this);
		dlgBox.editData = etNote;
		dlgBox.show();
	}
	
}

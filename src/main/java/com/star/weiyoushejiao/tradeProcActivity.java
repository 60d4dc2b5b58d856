/*
 * Runs a money operation on one user, chosen by call_type from the launching intent: a transfer,
 * an add or a deduction. onCreate reads the target's id, name and icon, builds the screen, and
 * then asks the server for that user's profile to refresh the name and avatar. Pressing the action
 * button opens a password dialog, and sendTrade then posts the request that matches call_type. The
 * shared handler receives every reply. All requests share the base class's busy flag, so only one
 * runs at a time, and the handler clears it. On success the screen starts tradeResultActivity with
 * the same values, returns RESULT_OK and closes.
 */
package com.star.weiyoushejiao;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.easemob.redpacketui.utils.MyRedPackeContant;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMMessage;
import com.loopj.android.http.RequestParams;

import org.json.simple.JSONObject;
import org.json.simple.JSONValue;
import org.selrivo.base.MyBaseActivity;
import org.selrivo.base.MyBaseDialog;
import org.selrivo.base.MyHttpConnection;
import org.selrivo.base.MyUtil;
import org.selrivo.imageview.ImageLoaderUtil;

public class tradeProcActivity extends MyBaseActivity implements View.OnClickListener {
	
	/**
	 * These are the values of call_type. tradeResultActivity keeps its own copies with the same
	 * numbers, and the two sets must stay equal because call_type travels between the screens as
	 * an intent extra.
	 */
	public static int CALL_ZHUAN = 0;
	public static int CALL_UP = 1;
	public static int CALL_DOWN = 2;
	
	private int call_type = 0;
	private String userIdx;
	private String userName;
	private String userIcon;
	private TextView tvUserName;
	private ImageView ivTouxiang;
	private EditText etMoney;
	/**
	 * The amount is read as raw text from etMoney when the action button is pressed. sendTrade and
	 * the result screen use this captured value, not the field's later contents.
	 */
	private String money;
	
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			//显示返回结果
			int type = msg.getData().getInt("type");
			int state = msg.getData().getInt("state");
			String extraInfo = msg.getData().getString("extraInfo");
			hideProgress();
			setThread_flag(false);//设置闲置标志
			if (CheckHttpReturn(mContext, state)) {
				switch (type) {
				case MyHttpConnection.transferMoney:
					if (state == MyHttpConnection.NET_RESULT_OK) {
						// Only a transfer posts a chat notice: a text message to userIdx, tagged
						// with MyRedPackeContant.TRADE and carrying the target id, name and amount
						// as attributes.
						if (call_type == CALL_ZHUAN ) {
							//转账添加信息信息
							EMMessage message = EMMessage.createTxtSendMessage("[全民红包游戏]", userIdx);
							message.setChatType(EMMessage.ChatType.Chat);
							message.setAttribute("customizeMessageType", MyRedPackeContant.TRADE);
							message.setAttribute("userIdx", userIdx);
			                message.setAttribute("userName", userName);
			                message.setAttribute("money", money);			       
							EMClient.getInstance().chatManager().sendMessage(message);
						}	
						// The result screen receives the same four values so it can label the
						// operation. setResult(RESULT_OK) signals success to an activity that
						// started this one for a result.
						Intent it = new Intent(mContext,tradeResultActivity.class);
						it.putExtra("userIdx", userIdx);
						it.putExtra("userName", userName);
						it.putExtra("money", money);
						it.putExtra("call_type", call_type);
						startActivity(it);
						setResult(Activity.RESULT_OK);
						finish();
					}
					break;
				case MyHttpConnection.getUserInfoById:
					if (state == MyHttpConnection.NET_RESULT_OK) {
						//获取用户资料
						setUserInfo(extraInfo);
					}
					break;	
				// Add and deduct share one branch. Unlike a transfer, they send no chat message.
				case MyHttpConnection.addUserMoney:
				case MyHttpConnection.subUserMoney:
					if (state == MyHttpConnection.NET_RESULT_OK) {
						Intent it = new Intent(mContext,tradeResultActivity.class);
						it.putExtra("userIdx", userIdx);
						it.putExtra("userName", userName);
						it.putExtra("money", money);
						it.putExtra("call_type", call_type);
						startActivity(it);
						setResult(Activity.RESULT_OK);
						finish();
					}
					break;
				default:
					break;
				}
			}
		}		
	};
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    setContentView(R.layout.trade_proc_activity);
	    
	    // A missing extra falls back to a transfer.
	    call_type = getIntent().getIntExtra("call_type", CALL_ZHUAN);
	    userIdx = getIntent().getStringExtra("userIdx");
	    userName = getIntent().getStringExtra("userName");
	    userIcon = getIntent().getStringExtra("userIcon");
	    
	    //初始化界面
	    InitView();
	    //获取用户资料
	    getUserInfo();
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
		TextView tvTitleMoney = (TextView)findViewById(R.id.tvTitleMoney);
		
		// The title defaults to the transfer label. Only 1 and 2 replace it, so any other value
		// keeps the transfer label.
		String title = "转账";
		if (call_type == CALL_UP) {
			title = "充值";
		} 
		if (call_type == CALL_DOWN) {
			title = "扣除";
		}
		tvTitle.setText(title);
		// The same word also labels the amount row and the action button.
		tvTitleMoney.setText(title + "金额");
		
		((Button)findViewById(R.id.btnZhuan)).setText(title);
		//开始流程
		findViewById(R.id.btnZhuan).setOnClickListener(this);
		
		//昵称
		tvUserName = (TextView)findViewById(R.id.tvUserName);
		//头像	
		ivTouxiang = (ImageView)findViewById(R.id.ivTouxiang);
		//金额
		etMoney = (EditText)findViewById(R.id.etMoney);
		
		tvUserName.setText(userName);
		// The icon size in pixels, taken from the dimension resource, is passed as both width and
		// height when building the image URL.
		int size = (int)mContext.getResources().getDimension(R.dimen.memberIconSize);
		String url = MyHttpConnection.getURLPath(MyHttpConnection.IMAGE_TYPE_MEMBER, userIcon, size,size);
		imageLoader.displayImage(url, ivTouxiang, ImageLoaderUtil.getDspOptionMember());
	}
	
	//////////////////////////////////////////////////////////
	//
	//	按钮和查询栏目条
	//
	//////////////////////////////////////////////////////////

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnBack:
			finish();
			break;
		// An empty field only shows a toast. Otherwise the amount is captured and the password
		// dialog opens, showing it as "¥" + amount.
		case R.id.btnZhuan:
			money = etMoney.getText().toString();
			if (money.equals("")){
				displayToastShort("请输入金额");
				return;
			}
			
			String typeFlag = "2";			
			show_PassBox(typeFlag,money,"");
			break;
			
		// The dialog was given this activity as its click listener, so its cancel button arrives
		// here.
		case R.id.btn_confirm_no:
			dlgBox.dismiss();
			break;
		default:
			break;
		}
	}
	
	//////////////////////////////////////////////////////////
	//
	//	提交交易
	//
	//////////////////////////////////////////////////////////
	
	public void sendTrade(String payPass) {
		// The whole request is skipped while another request holds the busy flag, for example the
		// profile request started in onCreate. In that case a press has no effect until that reply
		// arrives.
		if (!getThread_flag()) {
			setThread_flag(true);//设置线程锁
			
			String selGroupIdx = MyUtil.getStringPreferences(mContext, "selGroupIdx");

			MyHttpConnection con = new MyHttpConnection();//初始化链接类
			RequestParams params = new RequestParams();//初始化传参类
			params.put("guestId", userIdx);
			// An unset group preference is sent as "0".
			params.put("groupId", selGroupIdx.length() == 0 ? "0" : selGroupIdx);
			
			// Only a transfer sends the pay password and uses the key "money". Add and deduct send
			// the amount as "moneyVal", and every call_type other than 0 or 1 takes the deduction
			// path.
			if (call_type == CALL_ZHUAN ) {
				params.put("money", money);
				params.put("payPwd", payPass);
				con.post(this, MyHttpConnection.transferMoney, params, handler);
			} else if (call_type == CALL_UP ) {
				params.put("moneyVal", money);
				con.post(this, MyHttpConnection.addUserMoney, params, handler);
			} else {
				params.put("moneyVal", money);
				con.post(this, MyHttpConnection.subUserMoney, params, handler);
			}
		}
	}
	
	//////////////////////////////////////////////////////////
	//
	//	获取用户资料
	//
	//////////////////////////////////////////////////////////
	
	/***
	 * 个人主要信息
	 */
	public void getUserInfo() {
		// Runs from onCreate. If the flag is already set, the profile is not fetched and the
		// intent's name and icon stay shown.
		if (!getThread_flag()) {
			setThread_flag(true);//设置线程锁
			
			MyHttpConnection con = new MyHttpConnection();//初始化链接类
			RequestParams params = new RequestParams();//初始化传参类
			params.put("guestId", userIdx);
			
			con.post(this, MyHttpConnection.getUserInfoById, params, handler);
		}
	}
	
	/**
	 * Expects a reply of the form {"info": {"userName": ..., "userIcon": ...}}. It overwrites
	 * userName, which later goes into the chat message and the result screen. A missing "info"
	 * object or a cast failure throws inside the try and is ignored, leaving the intent's values
	 * on screen.
	 */
	private void setUserInfo(String extraInfo) {
		if (extraInfo != null && !extraInfo.equals("")) {
			try {
				JSONObject jsContentObj = (JSONObject)JSONValue.parse(extraInfo);
				if (jsContentObj != null) {
					JSONObject objInfo = (JSONObject)jsContentObj.get("info");
					
					userName = MyUtil.getStrFromObj(objInfo.get("userName"));
					tvUserName.setText(userName);
					
					String userIcon = MyUtil.getStrFromObj(objInfo.get("userIcon"));
					int size = (int)mContext.getResources().getDimension(R.dimen.memberIconSize);
					String url = MyHttpConnection.getURLPath(MyHttpConnection.IMAGE_TYPE_MEMBER, userIcon, size,size);
					imageLoader.displayImage(url, ivTouxiang, ImageLoaderUtil.getDspOptionMember());
					
				}
			} catch (Exception ex) {
				
			}
		}
	}
	
	/**
	 * Holds the latest password dialog so the cancel case in onClick can dismiss it. Each press
	 * replaces it.
	 */
	private MyBaseDialog dlgBox;
	private void show_PassBox(String title,String content,String etNote) {
		// title receives the flag "2" from onClick, and this activity is passed as both listeners
		// of the dialog.
		dlgBox = new MyBaseDialog(mContext, R.style.Theme_Transparent, "dlgGridPassword", title, "¥" + content, this, this);
		dlgBox.editData = etNote;	
		dlgBox.show();
	}
}

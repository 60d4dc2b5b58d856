/*
 * Shows the contact details of the group selected in preferences: a WeChat ID, an Alipay ID and an
 * image, fetched from the server once in onCreate. getGroupMainInfo posts the request under the
 * base class's busy flag. The handler clears the flag and passes a successful reply to
 * setGroupMainInfo, which fills the views. Long-pressing either ID copies its trimmed text to the
 * clipboard through copy and shows a toast.
 */
package com.star.weiyoushejiao;

import android.annotation.SuppressLint;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.RequestParams;

import java.util.ArrayList;

import org.json.simple.JSONObject;
import org.json.simple.JSONValue;
import org.selrivo.base.MyBaseActivity;
import org.selrivo.base.MyHttpConnection;
import org.selrivo.base.MyUtil;
import org.selrivo.imageview.ImageLoaderUtil;
import org.selrivo.widget.MyPopUpWindow;
import org.selrivo.widget.PopUpItem;

public class tradeSFinfoActivity extends MyBaseActivity implements View.OnClickListener {
	
	private TextView tvWeixinNum;
	private TextView tvZhifubaoNum;
	private TextView tvContent;
	private ImageView ivPhoto;
	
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
				case MyHttpConnection.getGroupMainInfo:
					if (state == MyHttpConnection.NET_RESULT_OK) {
						//群主要信息
						setGroupMainInfo(extraInfo);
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
	    setContentView(R.layout.trade_sf_info_activity);
	    
	    //初始化界面
	    InitView();
	    //获取群取主要信息
	    getGroupMainInfo();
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
		tvTitle.setText("联系信息");
		
		//微信
		tvWeixinNum = (TextView)findViewById(R.id.tvWeixinNum);
		//支付宝
		tvZhifubaoNum = (TextView)findViewById(R.id.tvZhifubaoNum);
		//说明
		tvContent  = (TextView)findViewById(R.id.tvContent);
		
		ivPhoto = (ImageView)findViewById(R.id.ivPhoto);
		
		// Returning true consumes the long press, so no normal click follows it.
		tvWeixinNum.setOnLongClickListener(new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				copy(tvWeixinNum.getText().toString(),mContext);
				Toast.makeText(mContext, "复制成功！", Toast.LENGTH_SHORT).show();
				return true;
			}
            
        });
		
		tvZhifubaoNum.setOnLongClickListener(new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				copy(tvZhifubaoNum.getText().toString(),mContext);
				Toast.makeText(mContext, "复制成功！", Toast.LENGTH_SHORT).show();
				return true;
			}
            
        });
	}
	
	private void setSFinfo() {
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
		default:
			break;
		}
	}	
	
	
    /**
     * Uses the platform clipboard's plain-text setter. Leading and trailing whitespace is trimmed
     * first, so " abc " is copied as "abc".
     */
    public static void copy(String content, Context context) {
        ClipboardManager cmb = (ClipboardManager) context.getSystemService(android.content.Context.CLIPBOARD_SERVICE);
        cmb.setText(content.trim());
    }
	
	//////////////////////////////////////////////////////////
	//
	//	群主要信息
	//
	//////////////////////////////////////////////////////////
    /***
	 * 群主要信息
	 */
	public void getGroupMainInfo() {
		// If another request holds the busy flag, the fetch is skipped and the views keep their
		// layout text.
		if (!getThread_flag()) {
			setThread_flag(true);//设置线程锁
			
			// The group id comes from the same preference key that tradeProcActivity sends as
			// groupId. Unlike there, an empty value is sent as it is.
			String groupIdx = MyUtil.getStringPreferences(mContext, "selGroupIdx");

			MyHttpConnection con = new MyHttpConnection();//初始化链接类
			RequestParams params = new RequestParams();//初始化传参类
			params.put("groupId", groupIdx);
					
			con.post(this, MyHttpConnection.getGroupMainInfo, params, handler);
		}
	}
	
	/**
	 * Expects a JSON object whose "info" member holds weixinID and zhifubaoID. A missing info
	 * object, a non-object reply or a cast failure throws inside the try and is ignored, leaving
	 * the remaining views unchanged.
	 */
	private void setGroupMainInfo(String extraInfo) {
		if (extraInfo != null && !extraInfo.equals("")) {		
			try {
				JSONObject jsContentObj = (JSONObject)JSONValue.parse(extraInfo);
				if (jsContentObj != null) {
					String status = MyUtil.getStrFromObj(jsContentObj.get("status"));
					String msg = MyUtil.getStrFromObj(jsContentObj.get("msg"));
										
					JSONObject objInfo = (JSONObject)jsContentObj.get("info");			
					
					String weixinQrImg = MyUtil.getStrFromObj(objInfo.get("weixinQrImg"));
					tvWeixinNum.setText(MyUtil.getStrFromObj(objInfo.get("weixinID")));
					tvZhifubaoNum.setText(MyUtil.getStrFromObj(objInfo.get("zhifubaoID")));
					// The image URL is derived from the WeChat ID through getQianbaoPath.
					String url = MyHttpConnection.getQianbaoPath(MyUtil.getStrFromObj(objInfo.get("weixinID")));		
					
					imageLoader.displayImage(url, ivPhoto, ImageLoaderUtil.getDspOptionIcon());
				}
				
			} catch (Exception ex) {
				
			}
						
			setSFinfo();
		}
	}
		
	//////////////////////////////////////////////////////////
	//
	//	弹出复制菜单   1000=复制微信，1001=复制支付宝
	//
	//////////////////////////////////////////////////////////
	
		private void showPopupMenu(View v,String type) {
			// Builds a single menu entry whose tag is the type argument. onSelPopItem later
			// compares that tag with "1000" and "1001".
			ArrayList<PopUpItem> arrItems = new ArrayList<PopUpItem>();
			arrItems.add(new PopUpItem("  复制", 0,type));
						
			// The menu drops 30 dp to the right of the anchor and is lifted 60 dp, because the
			// negative y offset moves it upward.
			int offsetX = MyUtil.convertDipToPixels(mContext, 30);
			int offsetY = MyUtil.convertDipToPixels(mContext, 60) * -1;
			
			new MyPopUpWindow(mContext, LayoutInflater.from(mContext).inflate(R.layout.lyt_popup_main, null),
							(byte) 1, arrItems, new MyPopUpWindow.OnPopupLtn() {
	
								@Override
								public void onSelPopItem(String tag, byte popUpType) {
									// Any other tag copies nothing. Unlike the long-press path, no
									// toast is shown.
									if ("1000".equals(tag)) {   
										//复制到剪贴板							
						        		copy(tvWeixinNum.getText().toString(),mContext);					        		
									} else if ("1001".equals(tag)) {
										copy(tvZhifubaoNum.getText().toString(),mContext);
									} 
								}
							})
				.showAsDropDown(v, offsetX, offsetY, false);
		}
}

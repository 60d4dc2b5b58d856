/*
 * A transparent dialog that shows one red packet and lets the user claim it. Callers set hbIdx and
 * jsonInfo before the dialog is shown, because onCreate renders jsonInfo through setHongbaoInfo.
 * That method branches on the reply's status. "2" goes straight to hbDetailActivity, "1" shows the
 * claim button and a summary chosen by gameOption, and any other value shows the server message
 * with a link to the details. Tapping the claim button starts an animation and posts
 * lingquHongbao. The shared handler then stops the animation, opens the detail screen and
 * dismisses the dialog.
 */
package com.star.weiyoushejiao;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.json.simple.JSONObject;
import org.json.simple.JSONValue;
import org.selrivo.base.MyHttpConnection;
import org.selrivo.base.MyUtil;
import org.selrivo.imageview.ImageLoaderUtil;

public class hbDialog extends Dialog{
	private TextView tvTitle;
	private TextView tvContent;
	private TextView tvSummary;
	private TextView tvbtnKan;
	private ImageView ivHongbaoImg;
	private ImageView ivConfirm;
	AnimationDrawable ani;

	public ImageLoader imageLoader = ImageLoader.getInstance();
	Context mContext;
	public String hbIdx = "";
	public String jsonInfo = "";
	/**
	 * Set only by the cancel button, to false and -1, so callers can tell a cancel apart after
	 * dismissal.
	 */
	public boolean isOK = false; 
	public int selState = 0;
	
	/**
	 * Uses the transparent theme. The title and summary shown come from jsonInfo in onCreate, not
	 * from these arguments.
	 */
	public hbDialog(Context context, String strTitle, String strContent) {
			super(context, R.style.Theme_Transparent);
			mContext = context;
	}
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature must come before setContentView, or Android throws once content has
		// been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dlg_hongbao);
		
		this.findViewById(R.id.btnCancel).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
					isOK = false;
					selState = -1;
					hbDialog.this.dismiss();
				}
			});
		tvTitle = (TextView)this.findViewById(R.id.tvTitle);
		tvContent = (TextView)this.findViewById(R.id.tvContent);
		tvSummary = (TextView)this.findViewById(R.id.tvSummary);
		tvbtnKan = (TextView)this.findViewById(R.id.tvbtnKan);
		ivHongbaoImg = (ImageView)this.findViewById(R.id.ivHongbaoImg);
		ivConfirm = (ImageView)this.findViewById(R.id.ivConfirm);
		
		this.findViewById(R.id.ivConfirm).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Swaps in the animated drawable. The handler stops it when the claim response
				// (lingquHongbao) arrives.
				ivConfirm.setImageResource(R.drawable.hb_btn_anim);
				ani = (AnimationDrawable)ivConfirm.getDrawable();
				ani.start();
				
				lingquHongbao();
			}
		});
		
		// This link is visible for packets whose status is neither "1" nor "2". It opens the
		// detail screen for the same hbIdx and closes the dialog.
		tvbtnKan.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent it = new Intent(mContext, hbDetailActivity.class);
				it.putExtra("hbIdx", hbIdx);
				mContext.startActivity(it);
	        	hbDialog.this.dismiss();
			}
		});
		
		// Renders whatever reply the caller placed in jsonInfo. An empty string leaves the layout
		// as inflated.
		setHongbaoInfo(jsonInfo);
	}
	
	private void checkHongbao(){
		// Without an id no request is sent. Request type checkHongbao is answered in the handler and
		// rendered by setHongbaoInfo.
		if(hbIdx.equals("")==true)return;
		
		// The group id is read from the selGroupIdx preference each time a request is built.
		String groupIdx = MyUtil.getStringPreferences(mContext, "selGroupIdx");
	    MyHttpConnection con = new MyHttpConnection();
	    RequestParams params = new RequestParams();	   
	    params.put("groupId", groupIdx);
	    params.put("hbId", hbIdx);
	    con.post(mContext, MyHttpConnection.checkHongbao, params, handler);         
	}
			
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler(){
		public void handleMessage(Message msg){
			int type = msg.getData().getInt("type");
			int state = msg.getData().getInt("state");
			String extraInfo = msg.getData().getString("extraInfo");
			// state is read but never consulted. lingquHongbao opens the detail screen whatever the
			// response says.
			switch(type){
				case MyHttpConnection.checkHongbao:
					setHongbaoInfo(extraInfo);
					break;
				// The claim reply itself is not rendered here. hbDetailActivity loads the packet
				// again by its id.
				case MyHttpConnection.lingquHongbao:{
					if(ani!=null)ani.stop();
					
					Intent it = new Intent(mContext, hbDetailActivity.class);
					it.putExtra("hbIdx", hbIdx);
					mContext.startActivity(it);
		        	hbDialog.this.dismiss();
					break;
				}
				default:
					break;
			}		
		}
	};	
	
	private void setHongbaoInfo(String extraInfo){
	    if(extraInfo==null||extraInfo.equals(""))return;
	    
	    try{	      
			JSONObject jsContentObj = (JSONObject) JSONValue.parse(extraInfo);
			if (jsContentObj == null)return;
			String hbState = MyUtil.getStrFromObj(jsContentObj.get("status"));
			String hbMsg = MyUtil.getStrFromObj(jsContentObj.get("msg"));
			
			JSONObject objInfo = (JSONObject)jsContentObj.get("info");
			String hbUserIcon = MyUtil.getStrFromObj(objInfo.get("userIcon"));
			String hbUserName = MyUtil.getStrFromObj(objInfo.get("userName"));
			String hbGameOption = MyUtil.getStrFromObj(objInfo.get("gameOption"));
			
			int iconSize = (int)mContext.getResources().getDimension(R.dimen.memberIconSize);
		    String imgURL = MyHttpConnection.getURLPath(MyHttpConnection.IMAGE_TYPE_MEMBER, hbUserIcon, iconSize, iconSize);
		    imageLoader.displayImage(imgURL, ivHongbaoImg, ImageLoaderUtil.getDspOptionMember());
		    
		    if(hbUserName.equals(""))hbUserName = "未知名";
		    tvTitle.setText(hbUserName);
		    
		    // Status "2" skips the claim view entirely. When jsonInfo already holds such a reply,
		    // the dialog dismisses itself from inside its own onCreate.
		    if(hbState.equals("2")){ //已领取		    	
			    Intent it = new Intent(mContext, hbDetailActivity.class);
				it.putExtra("hbIdx", hbIdx);
				mContext.startActivity(it);
	        	hbDialog.this.dismiss();
		    }else if(hbState.equals("1")){//未领取 
			    ivConfirm.setVisibility(View.VISIBLE);
			    tvContent.setVisibility(View.VISIBLE);
			    tvbtnKan.setVisibility(View.GONE);
			    
			    // Option "0" shows hbMoney and hbLandMine, "1" reads count and amount from the
			    // JSON text in gameParam, and "2" and "3" both show hbRemark.
			    if(hbGameOption.equals("0")){//扫雷
				    String hbMoney = MyUtil.getString(MyUtil.getStrFromObj(objInfo.get("hbMoney")),2);
			    	String hbLandMine = MyUtil.getStrFromObj(objInfo.get("hbLandMine"));
			    	tvSummary.setText(hbMoney+" - "+hbLandMine);
			    }else if(hbGameOption.equals("1")){//句令
			    	JSONObject jsGoObj = (JSONObject)JSONValue.parse(MyUtil.getStrFromObj(objInfo.get("gameParam")));
			    	if(jsGoObj!=null){
			    		String hbDivCount = MyUtil.getStrFromObj(jsGoObj.get("jlDivCount"));
			    		String hbMoney = MyUtil.getString(MyUtil.getStrFromObj(jsGoObj.get("jlMoney")),2);		    	
			    		tvSummary.setText(hbDivCount+" - "+hbMoney);
			    	}
			    }else if(hbGameOption.equals("2")){//普通
			    	String hbRemark = MyUtil.getStrFromObj(objInfo.get("hbRemark"));
			    	tvSummary.setText(hbRemark);
			    }else if(hbGameOption.equals("3")){//牛牛
			    	String hbRemark = MyUtil.getStrFromObj(objInfo.get("hbRemark"));
			    	tvSummary.setText(hbRemark);
			    }
		    }else{//已领完
		    	ivConfirm.setVisibility(View.GONE);
			    tvContent.setVisibility(View.GONE);
			    tvbtnKan.setVisibility(View.VISIBLE);
		    	tvSummary.setText(hbMsg);
		    }
		}catch(Exception e){ tvSummary.setText(R.string.alert_return_error); } // an unreadable reply says so
	}
	
	private void lingquHongbao(){
		// A claim request is sent only when hbIdx is set.
		if(hbIdx.equals("")==true)return;
		
		String groupIdx = MyUtil.getStringPreferences(mContext,"selGroupIdx");
	    MyHttpConnection con = new MyHttpConnection();
	    RequestParams params = new RequestParams();	   
	    params.put("groupId", groupIdx);
	    params.put("hbId", hbIdx);
	    // Request type lingquHongbao must match its case in the handler, which stops the animation and opens
	    // the detail screen.
	    con.post(mContext, MyHttpConnection.lingquHongbao, params, handler);        
	}
	
    @Override
    public void onBackPressed() {
    	dismiss();
    }
}

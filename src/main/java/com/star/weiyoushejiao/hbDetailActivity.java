/*
 * Shows the details of one red packet, named by the hbIdx intent extra. onCreate binds the views
 * and posts one getHongbaoInfo request. The handler receives the reply, hides the progress
 * indicator and, when CheckHttpReturn accepts the status, passes the JSON text to setHongbaoInfo.
 * That method fills the header from the info object, picks the summary line by gameOption, appends
 * one hbMemberItem per entry in list, and then calls setListContent to rebuild the member rows.
 * hbUserIdx and gameOption are stored by setHongbaoInfo and read again in setListContent to label
 * the sender's row.
 */
package com.star.weiyoushejiao;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.JSONValue;
import org.selrivo.base.MyBaseActivity;
import org.selrivo.base.MyHttpConnection;
import org.selrivo.base.MyUtil;
import org.selrivo.imageview.ImageLoaderUtil;
import org.selrivo.items.hbMemberItem;

public class hbDetailActivity extends MyBaseActivity implements View.OnClickListener{
	private ImageView ivHBIcon;
	private TextView tvHBTitle;
	private TextView tvHBPrice;
	private TextView tvHBSummary;
	private TextView tvHBmiddle;
	private TextView tvHBdescribe;
	
	private LinearLayout loHBMembers;
	/**
	 * Claim records parsed from the reply's list array. setHongbaoInfo appends to it and
	 * setListContent reads it by position, so a row index stored as a view tag maps back to an
	 * entry here.
	 */
	ArrayList<hbMemberItem> arrMember = new ArrayList<hbMemberItem>();
	
	/**
	 * Set from the intent in onCreate before getHongbaoInfo sends it as hbId.
	 */
	String hbIdx = "";
	/**
	 * Sender id and game option from the parsed reply. setListContent compares each row's userIdx
	 * with hbUserIdx only when gameOption is "3".
	 */
	String hbUserIdx = "";
	String gameOption = "";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.hb_detail_activity);
		hbIdx = getIntent().getStringExtra("hbIdx");
		// The views must be bound before any reply reaches the handler, because setHongbaoInfo
		// writes into them.
		InitView();
		getHongbaoInfo();  
	}
	private void InitView(){
		RelativeLayout btnBack = (RelativeLayout)findViewById(R.id.btnBack);
		btnBack.setOnClickListener(this);
		TextView tvTitle = (TextView)findViewById(R.id.tvTitle);
		tvTitle.setText("红包详情");
		
		ivHBIcon = (ImageView)findViewById(R.id.ivHBIcon);
		tvHBTitle = (TextView)findViewById(R.id.tvHBTitle);
		tvHBPrice = (TextView)findViewById(R.id.tvHBPrice);
		tvHBSummary = (TextView)findViewById(R.id.tvHBSummary);

		tvHBmiddle = (TextView)findViewById(R.id.tvHBmiddle);
		
		tvHBdescribe = (TextView)findViewById(R.id.tvHBdescribe);
		loHBMembers = (LinearLayout)findViewById(R.id.loHBMembers);
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnBack:
			finish();
			break;
		default:
			break;			
		}
	}
	
	private void getHongbaoInfo(){
	    MyHttpConnection con = new MyHttpConnection();
	    RequestParams params = new RequestParams();	   
	    params.put("hbId", hbIdx);
	    // The request type must match its case in the handler. The result arrives there, and the
	    // handler hides the progress shown on the next line.
	    con.post(mContext, MyHttpConnection.getHongbaoInfo, params, handler);         
	    showProgress();
	}
			
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler(){
		public void handleMessage(Message msg){
			// The connection packs the request type, status code and response body into the
			// message Bundle. A missing key reads as 0, or as null for the body.
			int type = msg.getData().getInt("type");
			int state = msg.getData().getInt("state");
			String extraInfo = msg.getData().getString("extraInfo");
			// Progress is hidden for every message, before the status check, so a rejected reply
			// does not leave the indicator on screen.
			hideProgress();				  
				if(CheckHttpReturn(mContext, state)==true){
					switch(type){
					case MyHttpConnection.getHongbaoInfo:
						setHongbaoInfo(extraInfo);
						break;
					default:
						break;
					}
			}
		}
	};	
	
	private void setHongbaoInfo(String extraInfo){
	    // A null or empty body leaves the screen as it is.
	    if(extraInfo==null||extraInfo.equals(""))return;
	    
	    try{	      
			JSONObject jsContentObj = (JSONObject) JSONValue.parse(extraInfo);
			if (jsContentObj == null)return;
			String hbState = MyUtil.getStrFromObj(jsContentObj.get("status"));
			String hbMsg = MyUtil.getStrFromObj(jsContentObj.get("msg"));
			
			// info carries the packet fields. If info or list is missing, or a field has the wrong
			// JSON type, an exception is thrown inside the try and the error toast below is shown.
			JSONObject objInfo = (JSONObject)jsContentObj.get("info");
			String hbUserIcon = MyUtil.getStrFromObj(objInfo.get("userIcon"));
			// Default claim total, read from hbDivCount. Options "1", "2" and "3" replace it from
			// their own keys before tvHBmiddle shows it.
			String hbDivCnt = MyUtil.getStrFromObj(objInfo.get("hbDivCount"));
			hbUserIdx = MyUtil.getStrFromObj(objInfo.get("hbUserId"));
			gameOption = MyUtil.getStrFromObj(objInfo.get("gameOption"));
			
			int iconSize = (int)mContext.getResources().getDimension(R.dimen.memberIconSize);
		    String imgURL = MyHttpConnection.getURLPath(MyHttpConnection.IMAGE_TYPE_MEMBER, hbUserIcon, iconSize, iconSize);
		    imageLoader.displayImage(imgURL, ivHBIcon, ImageLoaderUtil.getDspOptionMember());
		    
		    String userNick = MyUtil.getStrFromObj(objInfo.get("userName"));
		    if(userNick.equals(""))userNick = "未知名";
		    tvHBTitle.setText(userNick+"的红包");
		    
		    // The parsed float only decides visibility. The text shown is the raw hbqMoney string,
		    // and a value parsed as 0 or less hides the whole price row.
		    float HBPrice = MyUtil.getFloatFromString(MyUtil.getStrFromObj(objInfo.get("hbqMoney")));
		    if(HBPrice>0){
		    	findViewById(R.id.loHBPrice).setVisibility(View.VISIBLE);
		    	tvHBPrice.setText(MyUtil.getStrFromObj(objInfo.get("hbqMoney")));
		    }else{
		    	findViewById(R.id.loHBPrice).setVisibility(View.GONE);
		    }
		    
		    // The summary depends on gameOption. "0" shows hbMoney and hbLandMine, "1" reads count
		    // and amount from gameParam, "2" shows hbRemark and "3" shows hbMesa. Any other value
		    // leaves tvHBSummary untouched.
		    if(gameOption.equals("0")){//扫雷
			    String hbMoney = MyUtil.getString(MyUtil.getStrFromObj(objInfo.get("hbMoney")),2);
		    	String hbLandMine = MyUtil.getStrFromObj(objInfo.get("hbLandMine"));
		    	tvHBSummary.setText(hbMoney+" - "+hbLandMine);
		    }else if(gameOption.equals("1")){//句令
		    	// gameParam is itself JSON text. When parsing yields null, both the summary and
		    	// hbDivCnt keep their earlier values.
		    	JSONObject jsGoObj = (JSONObject)JSONValue.parse(MyUtil.getStrFromObj(objInfo.get("gameParam")));
		    	if(jsGoObj!=null){
		    		hbDivCnt = MyUtil.getStrFromObj(jsGoObj.get("jlDivCount"));
		    		String hbMoney = MyUtil.getString(MyUtil.getStrFromObj(jsGoObj.get("jlMoney")),2);		    	
		    		tvHBSummary.setText(hbDivCnt+" - "+hbMoney);
		    	}
		    }else if(gameOption.equals("2")){//普通
		    	hbDivCnt = MyUtil.getStrFromObj(objInfo.get("hbDivCnt"));
		    	String hbRemark = MyUtil.getStrFromObj(objInfo.get("hbRemark"));
		    	tvHBSummary.setText(hbRemark);
		    }else if(gameOption.equals("3")){//牛牛
		    	hbDivCnt = MyUtil.getStrFromObj(objInfo.get("hbDivCnt"));
		    	String hbMesa = MyUtil.getStrFromObj(objInfo.get("hbMesa"));
		    	tvHBSummary.setText("台面 "+hbMesa);
		    }
		    
		    // The refund notice is shown only for isEffect "1", with hbValidTime inserted as a
		    // number of minutes.
		    String isEffect = MyUtil.getStrFromObj(objInfo.get("isEffect"));
		    if(isEffect.equals("1")){
				String hbValidTime = MyUtil.getStrFromObj(objInfo.get("hbValidTime"));
		    	tvHBdescribe.setVisibility(View.VISIBLE);
		    	tvHBdescribe.setText("未领取的红包， 将于"+hbValidTime+"分钟后发起退款");
		    }else
		    	tvHBdescribe.setVisibility(View.GONE);
		    			
			JSONArray jsMyItemArray = (JSONArray)jsContentObj.get("list");	
			// Each list entry becomes an hbMemberItem through setPropertys and is appended in the
			// order the server sent.
			for(int nIdx=0;nIdx<jsMyItemArray.size();nIdx++){
				JSONObject jsMyItemObj = (JSONObject)jsMyItemArray.get(nIdx);
				hbMemberItem hbItem = new hbMemberItem();
				hbItem.setPropertys(jsMyItemObj);   
				arrMember.add(hbItem);
			}
			
			// Shows claimed count over total. For example, three list entries and hbDivCnt "5"
			// give 已领取 3/5个.
			tvHBmiddle.setText("已领取 "+arrMember.size()+"/"+hbDivCnt+"个");
		}catch(Exception e){ displayToastShort(getString(R.string.alert_return_error)); return; } // no rows from a bad reply
	    
		// Rows are rebuilt only after hbUserIdx and gameOption are set, because the banker label
		// depends on both.
		setListContent();
	}
	
	private void setListContent() {
		LayoutInflater vi = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);  
		LinearLayout contentLayout = (LinearLayout)this.findViewById(R.id.loHBMembers);     
		// Old rows are removed first, then one row is inflated and added for each arrMember entry.
		contentLayout.removeAllViews();
		
		if(arrMember.size()>0){
			LinearLayout v;
			// One formatter serves every row and shows only the time of day from hbqDate.
			final SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss");
			for(int nIdx=0;nIdx<arrMember.size();nIdx++){
				final  hbMemberItem item =  arrMember.get(nIdx);
				v = (LinearLayout) vi.inflate(R.layout.hb_item_member, null);
				TextView tvTitle = (TextView)v.findViewById(R.id.tvItemTitle);
				TextView tvContent = (TextView)v.findViewById(R.id.tvItemContent);
				TextView tvPrice = (TextView)v.findViewById(R.id.tvItemPrice);
				TextView tvState = (TextView)v.findViewById(R.id.tvItemState);
				ImageView ivPhoto = (ImageView)v.findViewById(R.id.ivPhoto);
				
				String memMsgTitle = item.userName.equals("") ?"未知名" :item.userName;
				tvTitle.setText(memMsgTitle);
				// The index is stored as a String tag so the listener can parse it back and look
				// the member up in arrMember.
				tvTitle.setTag(Integer.toString(nIdx));
				tvTitle.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {						
						int idx = MyUtil.getIntFromString((String)v.getTag());
						String strIdx = ""+arrMember.get(idx).userIdx;
					}
				});	
				
				String d_str = sdf.format(MyUtil.getDateFromString(item.hbqDate));
				tvContent.setText(d_str);
				// The amount is shown as stored, with 元 appended.
				tvPrice.setText(item.hbqMoney+"元");
				
				//头像
				int iconSize = (int)mContext.getResources().getDimension(R.dimen.memberIconSize);
			    String imgURL = MyHttpConnection.getURLPath(MyHttpConnection.IMAGE_TYPE_MEMBER, item.userIcon, iconSize, iconSize);
			    imageLoader.displayImage(imgURL, ivPhoto, ImageLoaderUtil.getDspOptionMember());		
			    
		    	//手气最佳
		    	if(item.isBestFeel()==true)
		    		v.findViewById(R.id.loItembest).setVisibility(View.VISIBLE);
			    else
			    	v.findViewById(R.id.loItembest).setVisibility(View.GONE);
		    	
		    	//牛牛状态
		    	if(gameOption.equals("3")==true){
		    		// In option "3" the state label is visible on every row, but only the row
		    		// whose userIdx equals the sender's hbUserIdx gets text. Other options hide
		    		// the label.
		    		tvState.setVisibility(View.VISIBLE);
		    		if(item.userIdx.equals(hbUserIdx)==true)
		    			tvState.setText("庄家 ");
		    		else
		    			tvState.setText("");
		    	}else
		    		tvState.setVisibility(View.GONE);
				
				contentLayout.addView(v);
			}
		}
	} 
}

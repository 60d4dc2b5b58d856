package com.star.weiyoushejiao;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.easeui.domain.EaseUser;
import com.loopj.android.http.RequestParams;
import com.star.chatuidemo.DemoHelper;
import com.star.chatuidemo.ui.ChatActivity;
import com.umeng.analytics.MobclickAgent;
import com.umeng.update.UmengUpdateAgent;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;

import org.json.simple.JSONObject;
import org.json.simple.JSONValue;
import org.selrivo.anim.ExpandDownAnimation;
import org.selrivo.base.MyBaseActivity;
import org.selrivo.base.MyBaseDialog;
import org.selrivo.base.MyGlobal;
import org.selrivo.base.MyHttpConnection;
import org.selrivo.base.MyUtil;
import org.selrivo.dlg.MenuDlg;
import org.selrivo.imageview.ImageLoaderUtil;
import org.selrivo.items.CtUserItem;
import org.selrivo.items.GroupItem;
import org.selrivo.items.ParceableObject;

public class mainActivity extends MyBaseActivity implements View.OnClickListener{    
	

    ProgressDialog mProgressDialog;
    
    AdpObjectList adpObjectList = null;
	
	EditText etSearch;
	
    ListView lvListView;
	
    RelativeLayout loOption;
	
    private SwipeRefreshLayout swipeRefreshLayout;
    
	ArrayList<Object> arrObjectItems = new ArrayList<Object>();
	
	ArrayList<Object> arrObjectOnline = new ArrayList<Object>();
	
    private int page_no = 1;
    private boolean isMore = true;
    private boolean refresh_start = false;
    private boolean reloadPending = false; // a search asked for while another request ran
    
    private long selGroupCode = 0l;
    private String selGroupIdx = "";
    private String selGroupName = "";
    private String selGameOption = "";
    private int selPos = -1;
    
    RelativeLayout liMenu;
    LinearLayout liTranBg;
    LinearLayout pushLayout;
    
    //浮动菜单
    private static final int REQUEST_CODE_CONTEXT_MENU = 150;
    
    private static final int TYPE_PASSWORD = 91;   //密码
    private static final int TYPE_RCCODE = 92;    //推荐码对话框
    private static final int TYPE_DLG0 = 93;   //0，未申请，点击后弹出表示申请
    private static final int TYPE_DLG1 = 94;   //1，审核中，点击后弹出提示语
    private static final int TYPE_DLG2 = 95;   //2正常状态
    private static final int TYPE_DLG3 = 96;   //3 拒绝加入
    private static final int TYPE_DELGROUP = 97;   //删除该群
	private int dlgState;
	private MyBaseDialog dlgBox;
	
	
    private View viewHeader1; 
    private View viewHeader2;
    private View viewHeader3;
    
    private MyBroadcastReceiver myReceiver = null;
    
    private boolean viewHeader3Flg=false;
    
    private Runnable cancelRefresh = new Runnable() {
        @Override
        public void run() {
            if (lvListView != null) {
                swipeRefreshLayout.setRefreshing(false);
            }
        }
    };
    
	public Handler handler =  new Handler(){
        @Override
        public void handleMessage(Message msg) {
        	int type = msg.getData().getInt("type");
        	int state = msg.getData().getInt("state");
        	String extraInfo = msg.getData().getString("extraInfo");
        	ArrayList<ParceableObject> arrExtraList = msg.getData().getParcelableArrayList("extraArrList");
        	
        	hideProgress();
        	setThread_flag(false);
        	if (reloadPending) { reloadPending = false; getListData(); if (type == MyHttpConnection.getGroupList) return; }
        	if (state != MyHttpConnection.NET_RESULT_OK && type == MyHttpConnection.getGroupList && page_no > 1) page_no--; // the failed page is asked for again
        	
			swipeRefreshLayout.setRefreshing(false);
        	
            if(!CheckHttpReturn(mContext, state)){
            	return;
            }
        	
            switch(type){
            case MyHttpConnection.getGroupList:
		        if(state == MyHttpConnection.NET_RESULT_OK) {
		        	if(arrObjectItems == null){
		        		arrObjectItems = new ArrayList<Object>();
		        	}
		        	
		        	if(page_no == 1){
		        		arrObjectItems.clear();
		        		viewHeader3Flg = !("0".equals(extraInfo));
		        	}
		        	arrObjectItems.addAll(arrExtraList);
		        	
		        	if(arrExtraList.size() < 20){
		        		isMore = false;
		        	}else{
		        		isMore = true;
		        	}
		        	
		        	refreshAdapter();
		        	arrExtraList.clear();

		        	//获取组聊中人员列表
		        	getChattingMemberList();
		        }
		        
		        break;		       
		        
          case MyHttpConnection.setRcCode:
		        if(state == MyHttpConnection.NET_RESULT_OK) {
		        	dlgBox.dismiss();
		        	myglobal.version.setIsSetRcCode("1");
		        	
		        	getListData();
		        }
		        
		        displayToastShort(myglobal.retMsg);
		        break;
		        
          case MyHttpConnection.loginGroup:
		        if(state == MyHttpConnection.NET_RESULT_OK) {
		        	if(selGroupCode >= 1){
			        	if(dlgState == TYPE_DLG0){
			        		displayToastShort("等待官方审核");
			        		((GroupItem) arrObjectItems.get(selPos)).shStatus = 1;
			        	}else if(dlgState == TYPE_DLG3){
			        		displayToastShort("你曾被拒绝！请联系客服");
			        		((GroupItem) arrObjectItems.get(selPos)).shStatus = 1;
			        	}else{
							setManage(extraInfo);
							MyUtil.putStringPreferences(mContext,"selGroupIdx",selGroupIdx);
							MyUtil.putStringPreferences(mContext,"selGroupName",selGroupName);
							MyUtil.putStringPreferences(mContext,"selGroupCode",""+selGroupCode);
							MyUtil.putStringPreferences(mContext,"selGameOption",selGameOption);

							Intent intent = new Intent(mContext, ChatActivity.class);
			    	    		intent.putExtra("chatType", 2);
			    	    		intent.putExtra("chatTitle", selGroupName);
			    	    		intent.putExtra("userId", MyUtil.getStrFromObj(selGroupCode));
			    	    		intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			    	    		startActivityForResult(intent, 0);
			        	}
		        	}
		        }
		        break;
					        
          case MyHttpConnection.delGroup:
				if(selPos >= 0 && selPos <= arrObjectItems.size() - 1){
					arrObjectItems.remove(selPos);
					refreshAdapter();
					
					resetZXSHCount();
				}else{
					getListData();
				}
				
				break;
        
          case MyHttpConnection.getAppLastVersion:
		        if(state == MyHttpConnection.NET_RESULT_OK) {
		        	checkAppUpdate(extraInfo);
		        }

		        break;
		        

			  case MyHttpConnection.getChattingMemberList:
			        	if(arrObjectOnline == null){
			        		arrObjectOnline = new ArrayList<Object>();
			        	}
			        	arrObjectOnline.clear();
			        	arrObjectOnline.addAll(arrExtraList);
	        	    setEaseUser();
			        	refreshAdapter();
			        	arrExtraList.clear();
	        	    
		        	break;  	
		        	
		         case MyHttpConnection.updateGroupIcon:
				        displayToastShort("操作成功");
			        break;
			        
            }
        }
	};
	
	
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	
    	// 判断被强制击下线或者显示冲突对话框
        if (savedInstanceState != null && savedInstanceState.getBoolean("account_removed", false)) {
        	
            DemoHelper.getInstance().logout(false,null);
            finish();
            startActivity(new Intent(this, zLoginActivity.class));
            
        } else if (savedInstanceState != null && savedInstanceState.getBoolean("isConflict", false)) {
        	finish();
        	startActivity(new Intent(this, zLoginActivity.class));
        } else {
            
        	setContentView(R.layout.xmain_activity);
        	
        	MobclickAgent.updateOnlineConfig(this);
        	UmengUpdateAgent.setUpdateOnlyWifi(false);
            // 获取更新
        	UmengUpdateAgent.update(this);
        	
        	//注册广播
    		IntentFilter myIntentFilter = new IntentFilter();  
    		myIntentFilter.addAction(MyHttpConnection.FinishMainActivity);
    		myIntentFilter.addAction(MyHttpConnection.RefreshMainActivity);
    		myIntentFilter.addAction(MyHttpConnection.NewMessage);
    		myIntentFilter.addAction(MyHttpConnection.RefreshMyMessage);
    		myIntentFilter.addAction(MyHttpConnection.RefreshMyMessageZxsh);
    		myIntentFilter.addAction(MyHttpConnection.CaiwuShezhi);
    		myIntentFilter.addAction(MyHttpConnection.Fenghao);
    		myIntentFilter.addAction("action_user_remove");
    		
    		myReceiver = new MyBroadcastReceiver();
    		LocalBroadcastManager.getInstance(mContext).registerReceiver(myReceiver, myIntentFilter);	
    		
    		DemoHelper.getInstance().getContactList();
            
    		InitView();
        }
    }
    
    
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    
	@Override
	protected void onResume() {
		super.onResume();
		
        MobclickAgent.onResume(this);
        
        getAppLastVersion();
	}

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
	
    @Override
	protected void onDestroy() {
		super.onDestroy();
    	LocalBroadcastManager.getInstance(mContext).unregisterReceiver(myReceiver);
	}
    
    
    //初始化页面控件
	private void InitView(){
    	
        TextView tvTitle = (TextView) findViewById(R.id.tvTitle);
        tvTitle.setText("群组");

        etSearch = (EditText) findViewById(R.id.etSearch);
        etSearch.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				getListData();
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable text) {
			}
		});
        
    
        findViewById(R.id.loTabMenu2).setOnClickListener(this);
        findViewById(R.id.loTabMenu3).setOnClickListener(this);
        findViewById(R.id.loTabMenu4).setOnClickListener(this);
        
        lvListView = (ListView) findViewById(R.id.lvList);
        adpObjectList = new AdpObjectList(this,arrObjectItems);
        lvListView.setAdapter(adpObjectList);
        
        // Setup refresh listener which triggers new data loading
        swipeRefreshLayout=(SwipeRefreshLayout)findViewById(R.id.swipe_layout);
        swipeRefreshLayout.setColorSchemeResources(R.color.holo_blue_bright,
        		R.color.holo_green_light, 
        		R.color.holo_orange_light, 
        		R.color.holo_red_light);
        
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
            	handler.postDelayed(new Runnable(){
                    @Override
                    public void run() {
                    	handler.removeCallbacks(cancelRefresh);
                    }
                },POST_DELAYED_TIME);
            	
                if(!myglobal.version.isSetRcCode()){
                	dlgState = TYPE_RCCODE;
                	show_CodeBox("推荐码","请输入推荐码","");
                }else{
                    getListData();
                }
            }
           });
        
        lvListView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            	int index = 0;
            	if("".equals(etSearch.getText().toString().trim())){
					if(viewHeader3Flg){
						index = 2;
					}else{
						index = 1;
					}
            	}else{
            		index = -1;
            	}

            	if(position > index && position <= arrObjectItems.size() + index){
            		GroupItem tribe = (GroupItem)arrObjectItems.get(position - index - 1);
        	    	
    	    	  if(tribe != null){
    	    		  selGroupCode = tribe.groupCode;   
    	    		  selGroupIdx = tribe.groupIdx + "";   
    	    		  selGroupName = tribe.groupName + "";
    	    		  selGameOption = tribe.gameOption + "";
    	    		  selPos = position - index - 1;

                	  if(tribe.shStatus != 2){
                		  if(tribe.shStatus == 0){
                    		  dlgState = TYPE_DLG0;
                		  }else if(tribe.shStatus == 1){
                			  dlgState = TYPE_DLG1;
                		  }else if(tribe.shStatus == 3){
                			  dlgState = TYPE_DLG3;
                		  }
                		  
                		  show_dlg();
                	  }else{
                		  dlgState = TYPE_DLG2;
                		  onLoginGroup("");
                	  }
    	    	  }
            	}
            }
        });


        lvListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,int position, long id) {
            	int index = 0;
            	boolean result = true;
            	
	           	if("".equals(etSearch.getText().toString().trim())){
						if(viewHeader3Flg){
							index = 2;
						}else{
							index = 1;
						}
	           	}else{
	           		index = -1;
	           	}
            	
            	if(position > index && position <= arrObjectItems.size() + index){
            		GroupItem tribe = (GroupItem)arrObjectItems.get(position - index - 1);
        	    	
    	    	  if(tribe == null){
    	    		  return false;
    	    	  }else{

    	    		  selGroupCode = tribe.groupCode;   
    	    		  selGroupIdx = tribe.groupIdx + "";   
    	    		  selGroupName = tribe.groupName + "";
    	    		  selGameOption = tribe.gameOption + "";
    	    		  selPos = position - index - 1;

    	    		  if (showAndHideRightMenu()) {
        				  showPopMenu();
						}
    	    	  }
            	}else{
            		result = false;
            	}
            	
				return result;//true不打开小窗口false打开
			}
        });

        
        
        lvListView.setOnScrollListener(new AbsListView.OnScrollListener(){

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {}

			@Override
			public void onScroll(AbsListView listView,
					int firstVisibleItem, int visibleItemCount,
					int totalItemCount) {
				  if (firstVisibleItem + visibleItemCount + 3 > totalItemCount 
	                     && totalItemCount > 0 && isMore && !getThread_flag()){
					// Get next elements from server and append to the list
					setThread_flag(true);
					String searchKey = etSearch.getText().toString();
			    	page_no = page_no + 1;
			    	MyHttpConnection con = new MyHttpConnection();
					RequestParams param = new RequestParams();
					param.put("searchKey", searchKey);
					param.put("pageNum", Integer.toString(page_no));
			    	con.post(mContext, MyHttpConnection.getGroupList, param, handler);
				  } 
			}
        });
        

        viewHeader1 = getLayoutInflater().inflate(R.layout.list_item_group, null);
        ((ImageView) viewHeader1.findViewById(R.id.ivPhoto)).setImageResource(R.drawable.online_sound);
        ((TextView) viewHeader1.findViewById(R.id.tvItemTitle)).setText("官方通知");
        // 最近联系人的未读消息
        (( TextView)viewHeader1.findViewById(R.id.unreadmsg)).setVisibility(View.GONE);

        
        viewHeader2 = getLayoutInflater().inflate(R.layout.list_item_group, null);
        ((ImageView) viewHeader2.findViewById(R.id.ivPhoto)).setImageResource(R.drawable.online_servicer);
        ((TextView) viewHeader2.findViewById(R.id.tvItemTitle)).setText("在线客服");
        // 最近联系人的未读消息
        (( TextView)viewHeader2.findViewById(R.id.unreadmsg)).setVisibility(View.GONE);

        viewHeader3 = getLayoutInflater().inflate(R.layout.list_item_group, null);
		((ImageView) viewHeader3.findViewById(R.id.ivPhoto)).setImageResource(R.drawable.online_shenhe);
		((TextView) viewHeader3.findViewById(R.id.tvItemTitle)).setText("在线审核");

        //在线审核消息数量
   		(( TextView)viewHeader3.findViewById(R.id.unreadmsg)).setVisibility(View.GONE);

        
        
        RelativeLayout loSearch = (RelativeLayout) findViewById(R.id.loSearch);
        loSearch.setOnClickListener(this);
        
    	loOption = (RelativeLayout) findViewById(R.id.loOption);
        loOption.setOnClickListener(this);
        
        //初始化右侧菜单层
        pushLayout = (LinearLayout) findViewById(R.id.pushLayout);
        liMenu = (RelativeLayout) findViewById(R.id.liMenu);
        liTranBg = (LinearLayout) findViewById(R.id.liTranBg);
        findViewById(R.id.liTranBg).setOnClickListener(this);
        findViewById(R.id.liEditGroup).setOnClickListener(this);
        findViewById(R.id.liDelGroup).setOnClickListener(this);
        findViewById(R.id.liGroupMembers).setOnClickListener(this);
        findViewById(R.id.liUpdateGroupIcon).setOnClickListener(this);
        findViewById(R.id.liCancel).setOnClickListener(this);
        
	}
	
	private void getListData(){
		if(!getThread_flag()){
			setThread_flag(true);

			String searchKey = etSearch.getText().toString();
	    	page_no = 1;
	    	isMore = true;
	    	refresh_start = true;
			MyHttpConnection con = new MyHttpConnection();
			RequestParams param = new RequestParams();
			param.put("searchKey", searchKey);
			param.put("pageNum", "1");
	    	con.post(mContext, MyHttpConnection.getGroupList, param, handler);
		} else reloadPending = true;
	}
	
	
	private void onLoginGroup(String password){

		setThread_flag(true);
		showProgress();
		
		MyHttpConnection con = new MyHttpConnection();
		RequestParams param = new RequestParams();
		param.put("groupId", selGroupIdx);
		param.put("password", password);
    	con.post(mContext, MyHttpConnection.loginGroup, param, handler);
    	
	}
	
	
	private void getAppLastVersion(){
		if(!getThread_flag()){
			setThread_flag(true);
			MyHttpConnection con = new MyHttpConnection();
			RequestParams param = new RequestParams();
			param.put("version", MyUtil.getAppVersionName(mContext));
    		con.post(mContext, MyHttpConnection.getAppLastVersion, param, handler);
		}
	}
	
	private void getChattingMemberList(){
		if(!getThread_flag()){
			setThread_flag(true);
			MyHttpConnection con = new MyHttpConnection();
			RequestParams param = new RequestParams();
    		con.post(mContext, MyHttpConnection.getChattingMemberList, param, handler);
		}
	}
	
	/**
	 * 设置推荐码
	 */
	private void setRcCode(final String rcCode){
		if(!getThread_flag()){
			setThread_flag(true);

			MyHttpConnection con = new MyHttpConnection();
			RequestParams param = new RequestParams();
			param.put("rcCode", rcCode);
    		con.post(mContext, MyHttpConnection.setRcCode, param, handler);
			
			showProgress();
		}
	}
	
	/**
	 * 删除群
	 */
	private void deleteGroup(){

		if(!getThread_flag()){
			setThread_flag(true);
			MyHttpConnection con = new MyHttpConnection();
			RequestParams param = new RequestParams();
			param.put("groupId", selGroupIdx);
    		con.post(mContext, MyHttpConnection.delGroup, param, handler);
			
			showProgress();
		}
	}
		
    /**
 	 * 更换群头像
     */
    private void onUpdateGroupIcon() {
        if(!getThread_flag()){
        	setThread_flag(true);
        	showProgress();

    		MyHttpConnection con = new MyHttpConnection();
			RequestParams param = new RequestParams();
			param.put("groupId", selGroupIdx);
    		con.post(mContext, MyHttpConnection.updateGroupIcon, param, handler);
        }
    }
	
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {		
		case R.id.loSearch:
			displayToastShort("loSearch");
			break;
		case R.id.btn_confirm_ok:
			if(!dlgBox.editData.trim().equals("")){
				if(dlgState == TYPE_PASSWORD){
					onLoginGroup(dlgBox.editData);
					dlgBox.dismiss();
				}else{
					setRcCode(dlgBox.editData);
				}
				
			}else{
				if(dlgState == TYPE_PASSWORD){
					displayToastShort("请输入密码！");
				}else if(dlgState == TYPE_RCCODE){
					displayToastShort("请输入推荐码！");
				}else if(dlgState == TYPE_DLG0 || dlgState == TYPE_DLG3){
					onLoginGroup("");
				}else if(dlgState == TYPE_DELGROUP){
					if(selGroupIdx == null || "".equals(selGroupIdx)){
						break;
					}
					deleteGroup();
				}
				
				dlgBox.dismiss();
			}
			
        	break;  

		case R.id.btn_confirm_no:
			dlgBox.dismiss();
        	break; 
        	
		case R.id.loOption:

				startActivity(new Intent(mContext, groupSettingActivity.class));
			break;
			
		case R.id.loTabMenu2:
			Intent it = new Intent(this, WebViewActivity.class);
				it.putExtra("urlStr",MyHttpConnection.photo_url+"Home/My/help?idx=2");
				it.putExtra("title","说明");
				startActivity(it);
			break;			
			
		case R.id.loTabMenu3: 
			MyUtil.putStringPreferences(mContext,"selGroupIdx","");
			MyUtil.putStringPreferences(mContext,"selGroupName","");
			MyUtil.putStringPreferences(mContext,"selGroupCode","");
			MyUtil.putStringPreferences(mContext,"selGameOption","");
			MyUtil.putBooleanPreferences(mContext,"otherIsWanjia",false);
			
			startActivity(new Intent(mContext, LiaotianActivity.class));	
			break;		
			
		case R.id.loTabMenu4: 
			Intent it1 = new Intent(this, wodeMainActivity.class);
			startActivity(it1);
			
			break;	
			
		case R.id.liTranBg:
			hidePopMenu();
			
			break;	
		case R.id.liEditGroup:
					
			hidePopMenu();
			if(selGroupIdx == null || "".equals(selGroupIdx)){
			}else{
				startActivity(new Intent(mContext, groupSettingActivity.class).putExtra("groupId",MyUtil.getIntFromString(selGroupIdx)));
			}

			break;	
		case R.id.liDelGroup:
			hidePopMenu();

			dlgState = TYPE_DELGROUP;
			show_dlg();
			
			break;	
		case R.id.liGroupMembers:

			hidePopMenu();

			MyUtil.putStringPreferences(mContext,"selGroupIdx",selGroupIdx);
			MyUtil.putStringPreferences(mContext,"selGroupName",selGroupName);
			MyUtil.putStringPreferences(mContext,"selGroupCode",""+selGroupCode);
			MyUtil.putStringPreferences(mContext,"selGameOption",selGameOption);
			
			Intent it2 = new Intent(mContext, groupMembersActivity.class);
			it2.putExtra("call_type",groupMembersActivity.CALL_FRIEND);
			it2.putExtra("isManager",false);
			startActivity(it2);
			
			break;	
		case R.id.liUpdateGroupIcon:
			hidePopMenu();

			onUpdateGroupIcon();
			
			break;	
		case R.id.liCancel:
			hidePopMenu();
			
			break;	
		default:
			break;
		}
	}
	

	/**
	 *刷新列表 
	 */
	private void refreshAdapter(){
	     refreshMyMessage();
	     refreshMyMessageZxsh();

	     lvListView.removeHeaderView(viewHeader1);
	     lvListView.removeHeaderView(viewHeader2);
	     lvListView.removeHeaderView(viewHeader3);

         if("".equals(etSearch.getText().toString().trim())){
        	 viewHeader1.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					startActivity(new Intent(mContext, xNewsActivity.class));
				}
			});
        	 lvListView.addHeaderView(viewHeader1);
        	 
        	 viewHeader2.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					MyUtil.putStringPreferences(mContext,"selGroupIdx","");
					MyUtil.putStringPreferences(mContext,"selGroupName","");
					MyUtil.putStringPreferences(mContext,"selGroupCode","");
					MyUtil.putStringPreferences(mContext,"selGameOption","");
					MyUtil.putBooleanPreferences(mContext,"otherIsWanjia",false);
					
					startActivity(new Intent(mContext, onlineServicerActivity.class));
				}
			 });
   		 
	       	 lvListView.addHeaderView(viewHeader2);
	       	 
	       	 if(viewHeader3Flg){
	       		 viewHeader3.setOnClickListener(new View.OnClickListener() {
	    				
	    				@Override
	    				public void onClick(View v) {
	    					startActivity(new Intent(mContext, auditGroupActivity.class));
	    				}
	       		 });
	        	 lvListView.addHeaderView(viewHeader3);
		       }
        	 
         }
         
         if(adpObjectList == null){
				adpObjectList = new AdpObjectList(this,arrObjectItems);
		  	}
		  	adpObjectList.notifyDataSetChanged();
	}
	
	
	private void checkAppUpdate(String extraInfo){
		if((extraInfo == null) || extraInfo.equals("")) {
			return;
		}
		
		try{
			  JSONObject jsContentObj = (JSONObject)JSONValue.parse(extraInfo);
			  if( jsContentObj == null ) {
				  return;
			  }
			  else {
				  myglobal.version.recycle();
				  myglobal.version.setPropertys((JSONObject)jsContentObj.get("info"));
				  
				  if(myglobal.version.isUpdate()
						  && !myglobal.version.getUrl().trim().equals("")) {
				  }
				  
				  //获取用户行员
				  JSONObject jObj = (JSONObject)jsContentObj.get("info");

				  if(jObj != null){
					  myglobal.user.setUserCtType((String)jObj.get("userCtType"));
				  }
				  
				  
				  if(!myglobal.version.isSetRcCode()){
					  	dlgState = TYPE_RCCODE;
	                	show_CodeBox("推荐码","请输入推荐码","");
				  }else{
					  	 getListData();
				  }

			  }
		  }
		  catch (Exception e) {
		  }
		
		showAndHideRightMenu();
	}
	
	
	
    //重置在线审核新消息数量
	void resetZXSHCount(){
		int totalCnt = MyUtil.getIntPreferences(mContext, "zxsh_total_cnt" + myglobal.user.getUserIdx());
		int groupCnt = MyUtil.getIntPreferences(mContext, selGroupCode + myglobal.user.getUserIdx());
		int remainCnt = totalCnt - groupCnt > 0 ? totalCnt - groupCnt : 0;
		
		MyUtil.putIntPreferences(mContext,"zxsh_total_cnt" + myglobal.user.getUserIdx(),remainCnt);
		MyUtil.putIntPreferences(mContext, selGroupCode + myglobal.user.getUserIdx(), 0);
	}

	private void setManage(String extraInfo){
		if((extraInfo == null) || extraInfo.equals("")) {
			return;
		}
		
		try{
			  JSONObject jsContentObj = (JSONObject)JSONValue.parse(extraInfo);
			  if(jsContentObj == null) {
				  return;
			  }
			  else{
				  String iManager = MyUtil.getStrFromObj(jsContentObj.get("isManager"));
				  MyUtil.putStringPreferences(mContext, "isManager", iManager);

				  String iFinance = MyUtil.getStrFromObj(jsContentObj.get("isFinance"));
				  MyUtil.putStringPreferences(mContext, "isFinance", iFinance);

				  String iAdmin = MyUtil.getStrFromObj(jsContentObj.get("isAdmin"));
				  MyUtil.putStringPreferences(mContext, "isAdmin", iAdmin);

				  String financeId = MyUtil.getStrFromObj(jsContentObj.get("financeId"));
				  MyUtil.putStringPreferences(mContext, "financeId", financeId);

				  String financeName = MyUtil.getStrFromObj(jsContentObj.get("financeName"));
				  MyUtil.putStringPreferences(mContext, "financeName", financeName);

				  MyUtil.getStrFromObj(jsContentObj.get("financeIcon"));
			  }	  
		} catch (Exception e) {
		}
	}
	
	/**
	 * 把所有在线客服加入环信联系人表中
	 */
    private void setEaseUser(){
			String em_picturl, em_name;//环信用户图标，名称
			EaseUser easeUser;
			
			MyGlobal.getInstance().onlineList.clear();
    		for(int i = 0; i < arrObjectOnline.size(); i++){
    			CtUserItem item = (CtUserItem)arrObjectOnline.get(i);
    			easeUser = new EaseUser(item.userId);
    			em_picturl = item.userIcon;
    			em_name = item.userName;
    			
    			if(em_picturl == null || em_picturl.length() == 0 || "".equals(em_picturl)){
    				
    			}else{
    				if(em_picturl.indexOf("://") == -1)
    	    			em_picturl = MyHttpConnection.host_url + em_picturl;
    				easeUser.setAvatar(em_picturl);
    				easeUser.setNick(em_name);
			    	DemoHelper.getInstance().saveContact(easeUser);
		            DemoHelper.getInstance().getModel().setContactSynced(true);
	    			DemoHelper.getInstance().notifyContactsSyncListener(true);
    			}
    			
    			MyGlobal.getInstance().onlineList.put(item.userId, item);
    		}
    }
	
	
	
	
	private void show_Password(String title,String content,String etNote){
		dlgBox = new MyBaseDialog(mContext, R.style.Theme_Transparent, "dlgPassword",title,content,this,this);
		dlgBox.editData = etNote;
		dlgBox.show();
	}
	
	private void show_CodeBox(String title,String content,String etNote){
		dlgBox = new MyBaseDialog(mContext, R.style.Theme_Transparent, "dlgCodeBox",title,content,this,this);
		dlgBox.editData = etNote;
		dlgBox.show();
	}
	
	
	private void show_dlg(){

		if (dlgBox != null){
			dlgBox.dismiss();
		}
		
		String content = "";
		if(dlgState == TYPE_DLG0){
			content = "是否加入群？";
		}else if(dlgState == TYPE_DLG1){
			content = "您已申请加入该群";
		}else if(dlgState == TYPE_DLG3){
			content = "拒绝了您的加入该群请求，再申请吗？";
		}else if(dlgState == TYPE_DELGROUP){
			content = "你要确定删除该群吗?";
		}

		
		if(dlgState == TYPE_DLG1){
	   	     dlgBox = new MyBaseDialog(mContext, R.style.Theme_Transparent, "dlgAlert","提示",content,this,this);
		}else if(dlgState == TYPE_DELGROUP){
			dlgBox = new MyBaseDialog(mContext, R.style.Theme_Transparent, "dlgConfirm","提示",content,this,this,"确定","取消");
		}else{
			dlgBox = new MyBaseDialog(mContext, R.style.Theme_Transparent, "dlgConfirm","提示",content,this,this);
		}
		
		dlgBox.show();
	}
	
	private void refreshMyMessage(){
	    //刷新未读消息数
		TextView unreadLabel = (TextView)findViewById(R.id.unread_my_msg);
		int count = getUnreadMsgCountTotal();
		if(count > 0){
			unreadLabel.setText(String.valueOf(count));
			unreadLabel.setVisibility(View.VISIBLE);
		}else{
			unreadLabel.setVisibility(View.INVISIBLE);
		}
	}
	
	/**
	 * obtener el número de mensajes no leídos
	 * <p>
	 * return int
	 */
	public int getUnreadMsgCountTotal() {
		int chatroomUnreadMsgCount = 0;
		for (EMConversation conversation : EMClient.getInstance().chatManager()
				.getAllConversations().values()) {
			if (conversation.getType() == EMConversation.EMConversationType.Chat && !conversation.conversationId().equals("1")) {
               if(isOnlineServicer()){

            	   chatroomUnreadMsgCount = chatroomUnreadMsgCount + conversation.getUnreadMsgCount();
               }else{
                  if(MyGlobal.getInstance().onlineList.containsKey(conversation.conversationId()))
            	   chatroomUnreadMsgCount = chatroomUnreadMsgCount + conversation.getUnreadMsgCount();	   
               }
				
			}
		}
		return chatroomUnreadMsgCount;
	}
	
	private void refreshMyMessageZxsh(){
		int totalCnt = MyUtil.getIntPreferences(mContext, "zxsh_total_cnt" + myglobal.user.getUserIdx());
		//在线审核消息数量
		if(totalCnt > 0){
			(( TextView)viewHeader3.findViewById(R.id.unreadmsg)).setText("" + totalCnt);
			(( TextView)viewHeader3.findViewById(R.id.unreadmsg)).setVisibility(View.VISIBLE);
		}else{
			(( TextView)viewHeader3.findViewById(R.id.unreadmsg)).setVisibility(View.GONE);
		}
	}

	boolean isPressedBack = false;

	@Override
	public void onBackPressed() {
		if (isPressedBack) {
			finish();
		} else {
			Toast.makeText(mContext, "再按一次退出！", Toast.LENGTH_SHORT).show();
			isPressedBack = true;
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					isPressedBack = false;
				}
			}, 2000);
		}
	}
    
    protected void onOut() {
	    Intent intent = new Intent(mContext, mainActivity.class);
	    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK|Intent.FLAG_ACTIVITY_NEW_TASK);
	    startActivity(intent);
    }
    
    protected void goOut() {
	    finish();
	    
	    logout();
    }
    
    
    
    //组长或客服
    private boolean isOnlineServicer(){
    	
    	return myglobal.user.getUserCtType().equals("2") || myglobal.user.getUserCtType().equals("3");
    }
    
    private void versionUP(){
		String Descript = "";
		String versionText = getString(R.string.new_version) + myglobal.version.getVersion()
				+ "\n" + Descript;
		MyUtil.showQuestionView(mContext,  getString(R.string.new_version1), versionText,
				getString(R.string.now_version_up),
				new  DialogInterface.OnClickListener() {
			
			public void onClick(DialogInterface dialog, int which) {
				upgradeNewVersion();
			}
		});
    }
    

    /**
     * 升级新版本
     */
    void upgradeNewVersion(){
        //下载更新文件
        String url = MyHttpConnection.host_url + myglobal.version.getUrl();
        fileName = url.substring(url.lastIndexOf('/')+1,url.length());
    	
		mProgressDialog = new ProgressDialog(mContext);
		mProgressDialog.setMessage(getString(R.string.download_in));
		mProgressDialog.setIndeterminate(false);
		mProgressDialog.setCanceledOnTouchOutside(false);
		mProgressDialog.setCancelable(false);
		mProgressDialog.setMax(100);
		mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		
        // execute this when the downloader must be fired
        DownloadFile downloadFile = new DownloadFile();
        downloadFile.execute(url);
    }
    
    private String fileName;
    
    private class DownloadFile extends AsyncTask<String, Integer, String> {
		
    	long g_total = 0;
    	int g_length = 0;
    	
		@Override
	    protected String doInBackground(String... sUrl) {
	        try {
	        	
	            URL url = new URL(sUrl[0]);
	            URLConnection connection = url.openConnection();
	            connection.connect();
	            // this will be useful so that you can show a typical 0-100% progress bar
	            int fileLength = connection.getContentLength();
	            
	            g_length = fileLength;
	            
	            if(fileLength == -1) fileLength = 1024 * 1024 * 5;
	 
	            // download the file
	            InputStream input = new BufferedInputStream(connection.getInputStream());
	            OutputStream output = new FileOutputStream(MyGlobal.cache_path+"/" + fileName);
	 
	            byte data[] = new byte[1024];
	            long total = 0;
	            int count,i=0;
	            while ((count = input.read(data)) != -1) {
	            	
	                total += count;
	                
	                g_total = total; 
	                i++;
	                // publishing the progress....
	                publishProgress((int) (total * 100 / fileLength));
	                output.write(data, 0, count);
	            }
	            
	            output.flush();
	            output.close();
	            input.close();
	        } catch (Exception e) {
	        	return e.toString(); // the failure, shown instead of an install
	        }
	        
	        return null;
	    }

	    @Override
	    protected void onPreExecute() {
	        super.onPreExecute();
	        mProgressDialog.show();
	    }

	    @Override
	    protected void onProgressUpdate(Integer... progress) {
	        super.onProgressUpdate(progress);
	        mProgressDialog.setProgress(progress[0]);
	        

	        if(g_length == -1){
	        	mProgressDialog.setMessage(getString(R.string.download_in)+"("+Integer.toString((int)(g_total/1024))+"KB)");
	        }else{
	        	mProgressDialog.setMessage(getString(R.string.download_in)+"("+Integer.toString((int)(g_total/1024))+"KB/"+Integer.toString(g_length/1024)+"KB)");
	        }
	    }

	    @Override
	    protected void onPostExecute(String result) {
	    	
	    	if (mProgressDialog != null) {
	    		mProgressDialog.hide();
	    	}
	        if (result != null) { displayToastShort(getString(R.string.alert_internet_error)); return; }
	        
	        Intent intent = new Intent(Intent.ACTION_VIEW);
	        intent.setDataAndType(Uri.fromFile(new File(MyGlobal.cache_path+"/"+fileName)),
					"application/vnd.android.package-archive");
	        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	        startActivity(intent);
	    }
	}

	private void showMenu(){
		startActivityForResult(new Intent(mContext, MenuDlg.class).putExtra("menuType", 0), REQUEST_CODE_CONTEXT_MENU);
	}

		@Override
		public void onActivityResult(int requestCode, int resultCode, Intent data) {
			super.onActivityResult(requestCode, resultCode, data);
			
			if(requestCode == REQUEST_CODE_CONTEXT_MENU){
				switch (resultCode) {
				case MenuDlg.RESULT_CODE_MENU1:
					
					if(selGroupIdx == null || "".equals(selGroupIdx)){
					}else{
						startActivity(new Intent(mContext, groupSettingActivity.class).putExtra("groupId",MyUtil.getIntFromString(selGroupIdx)));
					}
					
					break;
				case MenuDlg.RESULT_CODE_MENU2:
					dlgState = TYPE_DELGROUP;
					show_dlg();
					
					break;
				case MenuDlg.RESULT_CODE_MENU3:

					MyUtil.putStringPreferences(mContext,"selGroupIdx",selGroupIdx);
					MyUtil.putStringPreferences(mContext,"selGroupName",selGroupName);
					MyUtil.putStringPreferences(mContext,"selGroupCode",""+selGroupCode);
					MyUtil.putStringPreferences(mContext,"selGameOption",selGameOption);
					
					Intent it = new Intent(mContext, groupMembersActivity.class);
					it.putExtra("call_type",groupMembersActivity.CALL_FRIEND);
					it.putExtra("isManager",false);
					startActivity(it);
				break;
				
				default:
					break;
				}
				
			}
	}
		
		
		
	/**
	 * 根据用户身份是否在组内显示浮动菜单
	 */
	private boolean showAndHideRightMenu() {
	
		boolean result = false;
		if (myglobal.user.getUserCtType().equals("2")) {
			loOption.setVisibility(View.VISIBLE);
			
			result = true;
		}
		
		return result;
	}	
	
	/**
	 * 接收本地广播
	 */
	public class MyBroadcastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if(intent != null)
				if(intent.getAction() != null){
					if(intent.getAction().equals(MyHttpConnection.FinishMainActivity)){
						finish();
					}else if(intent.getAction().equals(MyHttpConnection.RefreshMainActivity)){
						getListData();
					}else if(intent.getAction().equals(MyHttpConnection.NewMessage)){
						refreshAdapter();
					}else if(intent.getAction().equals(MyHttpConnection.RefreshMyMessage)){
						refreshMyMessage();
					}else if(intent.getAction().equals(MyHttpConnection.RefreshMyMessageZxsh)){
						refreshMyMessageZxsh();
					}else if(intent.getAction().equals(MyHttpConnection.CaiwuShezhi)){
						String groupId = intent.getStringExtra("groupId");
						String userCtType = intent.getStringExtra("userCtType");
						String strMsg = intent.getStringExtra("mContent");
						
						if("0".equals(groupId) || "".equals(groupId)){
							myglobal.user.setUserCtType(userCtType);
						}
						
						Toast.makeText(mContext,strMsg, Toast.LENGTH_SHORT).show();

						onOut();
					}else if(intent.getAction().equals(MyHttpConnection.Fenghao)){
						intent.getStringExtra("mContent");
						Toast.makeText(mContext,"你已被封号。", Toast.LENGTH_SHORT).show();
						
						goOut();
					}else if(intent.getAction().equals("action_user_remove")){
						String strMsg = intent.getStringExtra("mContent");
						Toast.makeText(mContext,strMsg, Toast.LENGTH_SHORT).show();
					}
				}
		}
	}
	
	void showPopMenu(){
		//必重改layout的top值
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) pushLayout.getLayoutParams();
		lp.topMargin = pushLayout.getHeight()*-1;
		
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {	
				liMenu.setVisibility(View.VISIBLE);
				pushLayout.setVisibility(View.GONE);
				
				RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) pushLayout.getLayoutParams();
				lp.topMargin = 0;
				
				ExpandDownAnimation expandAni = new ExpandDownAnimation(pushLayout, 300);
				 
				pushLayout.startAnimation(expandAni); 
				
				liTranBg.setVisibility(View.VISIBLE);
			}
		}, 100);
	}
	
	void hidePopMenu(){
		ExpandDownAnimation expandAni = new ExpandDownAnimation(pushLayout, 300);
		
		expandAni.setAnimationListener(new Animation.AnimationListener() {			
			@Override
			public void onAnimationStart(Animation animation) {}			
			@Override
			public void onAnimationRepeat(Animation animation) {}
			@Override
			public void onAnimationEnd(Animation animation) {
				liMenu.setVisibility(View.GONE);
				liTranBg.setVisibility(View.GONE);
			}
		});
		
		pushLayout.startAnimation(expandAni); 
	}
    
    public class AdpObjectList extends BaseAdapter {
        private ArrayList<?> arrListItem = null;
        public AdpObjectList(Context context,ArrayList<?> arrItem) {
            super();
            arrListItem = arrItem;
        }
 
        @Override
        public int getCount() {
            return arrListItem.size();
        }
 
        @Override
        public Object getItem(int position) {
            return arrListItem.get(position);
        }
 
        @Override
        public long getItemId(int position) {
            return position;
        }
 
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
        	// 判断有无缓存，若无则填充ViewHolder
            ViewHolder viewHolder = null;
            View v = convertView;
            if (v == null) {
                LayoutInflater inflater =
                		(LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                v = inflater.inflate(R.layout.list_item_group, null);
                viewHolder = new ViewHolder();

                viewHolder.ivPhoto = (ImageView) v.findViewById(R.id.ivPhoto);
                viewHolder.tvTitle = (TextView) v.findViewById(R.id.tvItemTitle);
                viewHolder.tvContent = (TextView) v.findViewById(R.id.tvItemContent);
                viewHolder.unreadmsg = (TextView) v.findViewById(R.id.unreadmsg);
                
                viewHolder.liFrame = (LinearLayout) v.findViewById(R.id.liFrame);
                
                
                v.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) v.getTag();
            }
 
            GroupItem item = (GroupItem) arrListItem.get(position);
            if (item != null) {
                viewHolder.tvTitle.setText(item.groupName.equals("") ? "未填写": item.groupName);
                viewHolder.tvContent.setText("" + item.groupCode);
                
                
                int size = (int)mContext.getResources().getDimension(R.dimen.memberIconSize);
    	        String url = MyHttpConnection.getURLPath(MyHttpConnection.IMAGE_TYPE_GROUP,item.groupIcon,size,size);
    	        imageLoader.displayImage(url,viewHolder.ivPhoto,ImageLoaderUtil.getDspOptionMember());
    	        
                EMConversation conversation = EMClient.getInstance().chatManager().getConversation(MyUtil.getStrFromObj(item.groupCode));
				if(conversation != null){
    				int unreadMsgCount = conversation.getUnreadMsgCount();
    				if(unreadMsgCount > 0){
    					viewHolder.unreadmsg.setText(String.valueOf(unreadMsgCount));
    					viewHolder.unreadmsg.setVisibility(View.VISIBLE);
    				}else{
    					viewHolder.unreadmsg.setVisibility(View.INVISIBLE);
    				}
    			}else{
    				viewHolder.unreadmsg.setVisibility(View.INVISIBLE);
    			}
            }
 
            return v;
        }
    }
 
    public class ViewHolder {
    	LinearLayout liFrame = null;
        ImageView ivPhoto = null;
        TextView tvTitle = null;
        TextView tvContent = null;
    	TextView unreadmsg = null;
    }
}

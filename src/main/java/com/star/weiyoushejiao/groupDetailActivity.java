/*
 * Shows one group's details. The activity reads the selected group id from preferences and posts a
 * group-info request, and the handler passes the JSON reply to setGroupInfo, which fills the
 * header text, the member grid and the rule rows. Members live in arrayMember, which the click
 * listener and GridAdapter share; a privileged viewer gets an extra "delete" placeholder entry at
 * the end that toggles editMode. In edit mode, tapping an eligible member opens a confirm dialog
 * whose OK button posts an expel request, and a successful reply removes that member from the
 * list. A local broadcast for the group-deleted action closes the screen.
 */
package com.star.weiyoushejiao;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.hyphenate.easeui.domain.EaseUser;
import com.loopj.android.http.RequestParams;
import com.star.chatuidemo.DemoHelper;

import java.util.ArrayList;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.JSONValue;
import org.selrivo.base.MyBaseActivity;
import org.selrivo.base.MyBaseDialog;
import org.selrivo.base.MyHttpConnection;
import org.selrivo.base.MyUtil;
import org.selrivo.imageview.ImageLoaderUtil;
import org.selrivo.items.MemberItem;
import org.selrivo.items.RuleItem;
import org.selrivo.widget.ExpandableHeightGridView;

/**
 * Acts as the click listener for the header buttons and for both buttons of the confirm dialog,
 * all dispatched by view id in onClick.
 */
public class groupDetailActivity extends MyBaseActivity implements  View.OnClickListener{
	
	private TextView tvGroupNums; 
	private TextView tvGroupHopersNum;
	private TextView tvGroupName;
	private TextView tvGroupNews;
	private TextView tvWanfa;
	
	private ExpandableHeightGridView gvGrid;
	private GridAdapter adapter = null;
	
	private String groupIdx;
	private String groupName;
	private String groupIcon;
	private String myUserIdx;
	private String gameOption;
	
	//判断自己身分
	private String iManager;
	/**
	 * Role flags are copied from the group-info reply and compared against "1". They stay null
	 * until setGroupInfo runs, and the click listener reads iAdmin only in edit mode, which cannot
	 * start before then.
	 */
	private String iAdmin;
	private String iFinance;
	/**
	 * Tapping the placeholder cell switches editMode. While it is true, the adapter pads the grid
	 * and shows removal tips, and cell taps try to remove a member instead of opening a profile.
	 */
	private boolean editMode = false;
	/**
	 * True when any role flag is "1" or the user's type is "2" or "3". It gates editing the name
	 * and notice and is passed to the member list screen.
	 */
	private boolean isManager = false;
	private String isGroupRule = "0";
	
	/**
	 * The member chosen for removal: the expel request sends selUserIdx, and the success reply
	 * removes index selected from arrayMember.
	 */
	private String selUserIdx;
	private int selected = 0;
	
	ArrayList<MemberItem> arrayMember = new ArrayList<MemberItem>();	// 成员列表
	ArrayList<RuleItem> arrayRule = new ArrayList<RuleItem>();			// 规则列表
	
	/**
	 * Handles replies to both requests posted here. It clears the busy flag and hides the progress
	 * before anything else, so a failed or unhandled reply still lets new requests go out.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler(){
		
		@Override
		public void handleMessage(Message msg) {
			int type = msg.getData().getInt("type");
			int state = msg.getData().getInt("state");
			String extraInfo = msg.getData().getString("extraInfo");
			
			setThread_flag(false);
			hideProgress();
			
			// The switch runs only when CheckHttpReturn accepts the state, and each case still
			// acts only on NET_RESULT_OK.
			if(CheckHttpReturn(mContext, state))
				switch (type){
					case MyHttpConnection.getGroupInfo:
						if(state==MyHttpConnection.NET_RESULT_OK){
							setGroupInfo(extraInfo);
						}
						break;
					case MyHttpConnection.expelGroup:
						if(state==MyHttpConnection.NET_RESULT_OK){
							if(selected >= 0 && selected < arrayMember.size()){
								arrayMember.remove(selected);
								adapter.notifyDataSetChanged();
								// Subtracts one for the trailing placeholder, which must be
								// present because removal is only reachable in edit mode. For
								// example, after removing one of 5 members the list holds 4
								// members plus the placeholder, size 5, so "(4)" is shown.
								tvGroupNums.setText("(" + (arrayMember.size() - 1) + "）");
							}
							displayToastShort("移除成功！");
						}
						break;
				}
		}
	};
	
	private MyBaseDialog dlgBox = null;
	private MyBroadcastReceiver myReceiver; 

	/**
	 * Caches the three child views of a grid cell and is stored as the cell's tag, so recycled
	 * cells skip findViewById.
	 */
	public class PersonViewHolder {
		ImageView	ivItemIcon;
		ImageView	ivItemTip;
		TextView	ivItemTitle;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.group_detail_activity);
		
		//初始数据
		groupIdx = MyUtil.getStringPreferences(mContext, "selGroupIdx");
		//注册广播
		IntentFilter myIntentFilter = new IntentFilter();
		// Registered here and unregistered in onDestroy; the receiver closes this screen when the
		// group-deleted action is broadcast.
		myIntentFilter.addAction(MyHttpConnection.DelGroup);
		myReceiver = new MyBroadcastReceiver();
		LocalBroadcastManager.getInstance(mContext).registerReceiver(myReceiver, myIntentFilter);
		// The views and the adapter must exist before the request is posted, because the reply
		// handler writes to the text views and notifies the adapter.
		InitView();	//初始界面变量
		InitListView();
		//取群资料
		GetGroupData();
	}
	
	private void InitView()
	{
		RelativeLayout btnBack = (RelativeLayout)findViewById(R.id.btnBack);
		btnBack.setOnClickListener(this);
		
		TextView tvTitle = (TextView)findViewById(R.id.tvTitle);
		tvTitle.setText("群信息");
		
		findViewById(R.id.lobtn_GroupMembers).setOnClickListener(this);
		findViewById(R.id.lobtn_GroupHopers).setVisibility(View.GONE);
		findViewById(R.id.lobtn_GroupHopers).setOnClickListener(this);
		findViewById(R.id.lobtn_GroupName).setOnClickListener(this);
		findViewById(R.id.lobtn_GroupQR).setOnClickListener(this);
		findViewById(R.id.lobtn_GroupNews).setOnClickListener(this);
		
		tvGroupNums = (TextView)findViewById(R.id.tvGroupNums);
		tvGroupHopersNum =  (TextView)findViewById(R.id.tvGroupHopersNum);
		tvGroupName =  (TextView)findViewById(R.id.tvGroupName);
		tvGroupNews =  (TextView)findViewById(R.id.tvGroupNews);
		tvWanfa = (TextView)findViewById(R.id.tvWanfa);
	}
	
	private void InitListView(){
		
		gvGrid = (ExpandableHeightGridView)findViewById(R.id.gvGrid); 
		adapter = new GridAdapter(this,arrayMember);
		gvGrid.setAdapter(adapter);
		//监听GridView的点击事件
		gvGrid.setOnItemClickListener(new AdapterView.OnItemClickListener(){
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				// Taps are ignored while a request is outstanding, so no removal is chosen while a
				// reply may still rewrite arrayMember.
				if(getThread_flag()==false){
					String userId = "";
					if(position < arrayMember.size())
						userId = arrayMember.get(position).userIdx;
					
					// 编辑模式下网格会补齐空白格，位置可能超出成员数
					MemberItem item = position < arrayMember.size() ? arrayMember.get(position) : null;
					// item is null only for padding positions, and the first test catches those
					// before item is dereferenced. A padding cell or the placeholder ends edit
					// mode. Any other member is offered for removal only if it is not the user and
					// passes every role test, which mirrors the tip drawn by GridAdapter.
					if(editMode){
						if( position >= arrayMember.size() || userId.equals("delete")){
							editMode = false;
							adapter.notifyDataSetChanged();
						}else if(!myglobal.user.getUserIdx().equals(userId) && !item.isManager() && !item.isFinance()
								&& (!iAdmin.equals("1") || !item.isAdmin())
								&& (!iAdmin.equals("1") || !item.userCtType.equals("3"))
								&& (!myglobal.user.getUserCtType().equals("3")|| !item.isAdmin())
								&& (!myglobal.user.getUserCtType().equals("3") || !item.userCtType.equals("3"))
								&& !"2".equals(item.userCtType)) {
							selected = position;
							selUserIdx = userId;
							show_Confirm("提示", "你确定要踢出此用户吗？", "确认", "取消");
						}
					}else{
						// Outside edit mode getCount adds no padding, but the bound check still
						// keeps a position past the list from indexing it.
						if(position < arrayMember.size()){
							if(userId.equals("delete")){
								editMode = true;
								adapter.notifyDataSetChanged();
							}else{
								Intent it = new Intent(mContext, friendDetailActivity.class);
								it.putExtra("userId", userId);
								it.putExtra("groupId", groupIdx);
								startActivity(it);
							}
						}
					}
				}
            }
        });
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy(); 
		if(myReceiver!=null)
			LocalBroadcastManager.getInstance(mContext).unregisterReceiver(myReceiver); 
	}
	
	/**
	 * Posts only when a group id was stored and getThread_flag() is false; the handler clears the
	 * flag again. On first start, the call from onResume therefore finds the flag still set by the
	 * call from onCreate, and only one request goes out.
	 */
	private void GetGroupData(){
		if(groupIdx!=null && !groupIdx.equals("") && this.getThread_flag()==false){
			setThread_flag(true);
			MyHttpConnection con = new MyHttpConnection();
			RequestParams param = new RequestParams();
			param.put("groupId",groupIdx);
			con.post(this,MyHttpConnection.getGroupInfo, param, handler);
			showProgress();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Clearing is required because setGroupInfo appends to both lists. If a request is already
		// in flight, the lists are emptied but no new request is sent, and the pending reply
		// refills them.
		arrayMember.clear();
		arrayRule.clear();
		
		GetGroupData();
	}
	
	/**
	 * Called from the dialog's OK button. It sends the member chosen in the click listener and
	 * leaves arrayMember untouched until the handler sees a successful reply.
	 */
	private void onExpelGroup(){
		if(groupIdx!=null && !groupIdx.equals("") && 
				selUserIdx!=null && !selUserIdx.equals("")){
			setThread_flag(true);
			MyHttpConnection con = new MyHttpConnection();
			RequestParams params = new RequestParams();
			params.put("groupId", groupIdx);
			params.put("memberIds", selUserIdx);
			con.post(mContext, MyHttpConnection.expelGroup, params, handler);
			showProgress();
		}
	}

	@Override
	public void onClick(View v) {
		switch(v.getId())
		{
		
			case R.id.btnBack://返回
				this.finish();
				break;
			// setGroupInfo gives the option button this listener only for users of type "2". The
			// group id is sent as an int via MyUtil.getIntFromString.
			case R.id.btnOption://设置
				startActivity(new Intent(mContext,groupSettingActivity.class)
						.putExtra("groupId", MyUtil.getIntFromString(groupIdx)));
				break;
			case R.id.lobtn_GroupMembers:
				Intent it = new Intent(mContext,groupMembersActivity.class);
				it.putExtra("call_type", groupMembersActivity.CALL_FRIEND);
				it.putExtra("isManager", isManager);
				startActivity(it);
				break;
			case R.id.lobtn_GroupHopers:
				break;
			case R.id.lobtn_GroupName:
				// Name and notice edits both open the shared input screen; request codes 3 and 4
				// route the result back in onActivityResult.
				if(isManager){
					Intent it1 = new Intent(this,xInputDataActivity.class);
					it1.putExtra("call_type",xInputDataActivity.TYPE_EDIT_GROUP_NAME);
					it1.putExtra("content", tvGroupName.getText());
					it1.putExtra("groupIdx", groupIdx);
					startActivityForResult(it1,3);
				}
				break;
			case R.id.lobtn_GroupQR:
				//群二维码
				Intent it2 = new Intent(mContext, groupQRActivity.class);
				it2.putExtra("groupIdx", groupIdx);
				it2.putExtra("groupIcon", groupIcon);
				it2.putExtra("groupName", groupName);
				startActivity(it2);
				break;
			case R.id.lobtn_GroupNews:
				if(isManager){
					Intent it3 = new Intent(this,xInputDataActivity.class);
					it3.putExtra("call_type",xInputDataActivity.TYPE_EDIT_GROUP_NEWS);
					it3.putExtra("content", tvGroupNews.getText());
					it3.putExtra("groupIdx", groupIdx);
					startActivityForResult(it3,4);
				}
				break;
			//删除成员
			case R.id.btn_confirm_ok:
				// dlgBox is always set by show_Confirm before either dialog button can be tapped,
				// since show_Confirm passes this activity as the dialog's listeners.
				dlgBox.dismiss();
				onExpelGroup();
				break;
			case R.id.btn_confirm_no:
				dlgBox.dismiss();
				break;
			case R.id.llGroupRuleMore:
				// The rule row gets this listener only for users of type "2", in setGroupInfo.
				startActivity(new Intent(mContext,ruleSettingActivity.class)
						.putExtra("groupId", MyUtil.getIntFromString(groupIdx))
						.putExtra("gameOption", MyUtil.getIntFromObj(gameOption)));
				break;
			default:
				break;
		}
	}
	
	/**
	 * Parses the reply in this order: header fields and role flags from groupInfo, then members,
	 * the optional placeholder, then rules, and finally a grid refresh. Any exception, such as a
	 * missing key or a wrong type, silently skips the rest, yet setListContent still redraws
	 * whatever rules were added.
	 */
	private void setGroupInfo(String extraInfo) {
		if(extraInfo!=null && !extraInfo.equals("")){
			try{
				JSONObject jsContentObj = (JSONObject)JSONValue.parse(extraInfo);
				if(jsContentObj==null) return;
				JSONObject groupInfo = (JSONObject)jsContentObj.get("groupInfo");
				groupName = MyUtil.getStrFromObj(groupInfo.get("groupName"));
				groupIcon = MyUtil.getStrFromObj(groupInfo.get("groupIcon"));
				gameOption = MyUtil.getStrFromObj(groupInfo.get("gameOption"));
				
				iManager = MyUtil.getStrFromObj(groupInfo.get("isManager"));
				// Each role flag is also saved to preferences under a matching key.
				MyUtil.putStringPreferences(mContext, "isManager", iManager);
				
				iFinance = MyUtil.getStrFromObj(groupInfo.get("isFinance"));
				MyUtil.putStringPreferences(mContext, "isFinance", iFinance);
				
				iAdmin = MyUtil.getStrFromObj(groupInfo.get("isAdmin"));
				MyUtil.putStringPreferences(mContext, "isAdmin", iAdmin);
				
				isGroupRule = MyUtil.getStrFromObj(groupInfo.get("isGroupRule"));

				tvGroupNums.setText("(" + MyUtil.getStrFromObj(groupInfo.get("userCount")) + ")");
				tvGroupName.setText(groupName);
				tvGroupNews.setText((String)groupInfo.get("groupNotice"));
				tvWanfa.setText((String)jsContentObj.get("hbMothod"));
				
				// The play text starts as hbMothod. For options "1" and "2" it is replaced by a
				// field of the nested gameParam JSON string, and only when that string parses; any
				// other value keeps hbMothod.
				if(gameOption.equals("0"))
					tvWanfa.setText((String)jsContentObj.get("hbMothod"));
				else if(gameOption.equals("1")){
					JSONObject gameInfo = (JSONObject)JSONValue.parse(MyUtil.getStrFromObj(groupInfo.get("gameParam")));
					if(gameInfo != null)
						tvWanfa.setText(MyUtil.getStrFromObj(gameInfo.get("jlMethod")));
				}else if(gameOption.equals("2")){
					JSONObject gameInfo = (JSONObject)JSONValue.parse(MyUtil.getStrFromObj(groupInfo.get("gameParam")));
					if(gameInfo != null)
						tvWanfa.setText(MyUtil.getStrFromObj(gameInfo.get("flMethod")));
				}
				
				//显示明细
				JSONArray jsMyItemArray = (JSONArray)jsContentObj.get("groupMemberList");
				// Each member is also passed to setEaseUser, which stores it as an EaseUI contact.
				for(int i=0;i<jsMyItemArray.size();i++){
					JSONObject jsMyItemObj = (JSONObject)jsMyItemArray.get(i);
					MemberItem item = new MemberItem();
					item.setPropertys(jsMyItemObj);
					arrayMember.add(item);
					setEaseUser(item);
				}
				
				// Users of type "2" get the edit button and a clickable rule row. For game option
				// "3", the rule block shows only when isGroupRule is "1".
				if(myglobal.user.getUserCtType().equals("2")){
					TextView btnOption = (TextView)findViewById(R.id.btnOption);
					btnOption.setText("编辑");
					btnOption.setVisibility(View.VISIBLE);
					btnOption.setOnClickListener(this);
					
					findViewById(R.id.llGroupRuleMore).setOnClickListener(this);
					if("3".equals(gameOption)){
						if("1".equals(isGroupRule)){
							findViewById(R.id.llGroupRuleAll).setVisibility(View.VISIBLE);
						}else{
							findViewById(R.id.llGroupRuleAll).setVisibility(View.GONE);
						}
						((TextView)findViewById(R.id.tvGroupRuleMore)).setText("修改和设置翻倍");
					}else{
						((TextView)findViewById(R.id.tvGroupRuleMore)).setText("修改和添加奖励");
					}
					((ImageView)findViewById(R.id.ivGroupRuleMoreArrow)).setVisibility(View.VISIBLE);
					findViewById(R.id.vGroupRuleMoreLine).setVisibility(View.VISIBLE);
				}else{
					if("3".equals(gameOption) && !"1".equals(isGroupRule) ){
						findViewById(R.id.llGroupRuleAll).setVisibility(View.GONE);
					}
					((TextView)findViewById(R.id.tvGroupRuleMore)).setText("奖励规则");
					((ImageView)findViewById(R.id.ivGroupRuleMoreArrow)).setVisibility(View.INVISIBLE);
				}
				
				myUserIdx = myglobal.user.getUserIdx();
				// The placeholder is appended after all members, so within this reply it is the
				// last entry and the adapter draws it as the final cell.
				if(iManager.equals("1") || iAdmin.equals("1") || iFinance.equals("1") || 
						myglobal.user.getUserCtType().equals("3") || myglobal.user.getUserCtType().equals("2")){
					isManager = true;
					MemberItem item = new MemberItem();
					item.userIdx ="delete";
					item.userName = "";
					item.userIcon = "";
					arrayMember.add(item);
				}else{
					isManager = false;
				}
				// 判断成员申请
				if(iManager.equals("1")){
					findViewById(R.id.lobtn_GroupHopers).setVisibility(View.GONE);
					tvGroupHopersNum.setText("(" + MyUtil.getStrFromObj(jsContentObj.get("requestMemberCn")) + ")");
				}else
					findViewById(R.id.lobtn_GroupHopers).setVisibility(View.GONE);
				
				//显示规则
				JSONArray jsMyItemArray1 = (JSONArray)jsContentObj.get("groupRuleList");
				// Rules go into arrayRule only; setListContent turns them into rows after this try
				// block.
				for(int i=0;i<jsMyItemArray1.size();i++){
					JSONObject jsMyItemObj = (JSONObject)jsMyItemArray1.get(i);
					RuleItem item = new RuleItem();
					item.setPropertys(jsMyItemObj);
					arrayRule.add(item);
				}
				
				adapter.notifyDataSetChanged();
			}catch(Exception ex){
			}
			setListContent();
		}
	}
	
	/**
	 * Members without an icon are skipped. A relative icon path, one without "://", gets host_url
	 * in front, so "a/b.png" becomes host_url followed by "a/b.png". The contact is then saved,
	 * the contact list is marked synced and listeners are notified.
	 */
	private void setEaseUser(MemberItem item) {

		EaseUser easeUser =  new EaseUser(item.userIdx);
		
		String em_picturl = item.userIcon;
		String em_name = item.userName;

		if (em_picturl == null || em_picturl.length() == 0 || "".equals(em_picturl)){
			
			return;
		}else{
			if (em_picturl.indexOf("://") == -1){
				em_picturl = MyHttpConnection.host_url + em_picturl;
			}
			easeUser.setAvatar(em_picturl);
			easeUser.setNick(em_name);
			
			DemoHelper.getInstance().saveContact(easeUser);//存数据库
			DemoHelper.getInstance().getModel().setContactSynced(true);//存sp
			DemoHelper.getInstance().notifyContactsSyncListener(true);//通知变化
		}
		
	}
	
	/**
	 * Removes the old rows before rebuilding them from arrayRule, so repeated replies do not
	 * duplicate rows. Game option "3" shows the money field with a multiplier suffix.
	 */
	private void setListContent(){
		LayoutInflater vi = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		LinearLayout contentLayout = (LinearLayout)findViewById(R.id.loGroupRule);
		contentLayout.removeAllViews();
		if(arrayRule.size()>0){
			for(int i=0;i<arrayRule.size();i++){
				RuleItem item = arrayRule.get(i);
				LinearLayout v = (LinearLayout)vi.inflate(R.layout.list_item_rule, null);
				
				TextView tvTitle = (TextView)v.findViewById(R.id.tvItemTitle);
				TextView tvValue = (TextView)v.findViewById(R.id.tvItemValue);
				TextView tvMoney = (TextView)v.findViewById(R.id.tvItemMoney);
				tvTitle.setText(item.ruleName);
				tvValue.setText(item.ruleValue);
				if("3".equals(gameOption)){
					tvMoney.setText(item.ruleMoney +"倍");
				}
				else
					tvMoney.setText(item.ruleMoney);
				
				contentLayout.addView(v);
			}
		}
	}
	
	@Override  
    protected void onActivityResult(int requestCode, int resultCode,  
            Intent data) {
		// Only successful results update the text. Codes 3 and 4 match the name and notice edits
		// started in onClick, and a missing data intent leaves the field empty.
		if(resultCode == RESULT_OK){
			String content = "";
			if(data!=null)
				content = data.getStringExtra("content");
			switch(requestCode)
			{
				case 3:
					tvGroupName.setText(content);
					break;
				case 4:
					tvGroupNews.setText(content);
					break;
			}
			super.onActivityResult(requestCode, resultCode, data);
		}
	}
	
	/**
	 * Stores the dialog in dlgBox so onClick can dismiss it; passing this for both listeners lets
	 * onClick handle the OK and cancel buttons.
	 */
	private void show_Confirm(String title,String content,String okName,String cancelName){
		dlgBox = new MyBaseDialog(mContext,R.style.Theme_Transparent,
				"dlgConfirm",
				title,content,okName,cancelName,this,this);
		dlgBox.show();
	}
	
	/**
	 * Reads editMode and the role fields of the outer activity, so changes to them show only after
	 * notifyDataSetChanged.
	 */
	public class GridAdapter extends BaseAdapter {
		private ArrayList<?> arrListItem = null;

		public GridAdapter(Context context, ArrayList<?> arrItem) {
			super();
			arrListItem = arrItem;
		}

		/**
		 * In edit mode the count is rounded up to a multiple of four with blank cells. For
		 * example, 6 entries give 6 % 4 = 2, so the count is 6 + 4 - 2 = 8. The tap handler treats
		 * those extra positions as a request to leave edit mode.
		 */
		@Override
		public int getCount() {
			int size;
			if(editMode){
				size = arrListItem.size();
				int b = size%4;
				if (b!=0) size = size + 4 - b;
			}else{
				size = arrListItem.size();
			}
			return size;
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			LayoutInflater vi = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			PersonViewHolder holder;
			View v;
			if (convertView != null) {
				v = convertView;
				holder = (PersonViewHolder)v.getTag();
			} else {
				v = vi.inflate(R.layout.grid_item_group, null);
				holder = new PersonViewHolder();
				holder.ivItemIcon = (ImageView)v.findViewById(R.id.ivItemIcon);
				holder.ivItemTip = (ImageView)v.findViewById(R.id.ivItemTip);
				holder.ivItemTitle = (TextView)v.findViewById(R.id.ivItemTitle);
				v.setTag(holder);
			}

			// Positions at or past the list size are the padding cells added by getCount and are
			// drawn empty.
			if(position < arrListItem.size()){
				MemberItem item = (MemberItem) arrListItem.get(position);
				// The placeholder hides its icon in edit mode and shows the zoom-out icon
				// otherwise, with no title or tip.
				if(item.userIdx.equals("delete")){
					if(editMode){
						holder.ivItemIcon.setVisibility(View.INVISIBLE);
					}else{
						holder.ivItemIcon.setVisibility(View.VISIBLE);
						holder.ivItemIcon.setImageResource(R.drawable.zoomout_normal);
					}
					holder.ivItemTitle.setText("");
					holder.ivItemTip.setVisibility(View.GONE);
				}else{
					holder.ivItemIcon.setVisibility(View.VISIBLE);
					holder.ivItemTitle.setText(item.userName);
					// Requests the member icon at the memberIconSize dimension for both width and
					// height.
					int size = (int)mContext.getResources().getDimension(R.dimen.memberIconSize);
					String url = MyHttpConnection.getURLPath(MyHttpConnection.IMAGE_TYPE_MEMBER, item.userIcon,size,size);
					imageLoader.displayImage(url, holder.ivItemIcon,ImageLoaderUtil.getDspOptionMember());
					// myUserIdx is the current user's own index, so the user never gets a kick
					// tip on their own cell. The condition below is the negation of the kick test
					// in the grid click listener, and the two must stay in sync.
					if(editMode && !myUserIdx.equals(""+item.userIdx)) {
						if(item.isManager() || item.isFinance() ||
								(iAdmin.equals("1") && item.isAdmin()) ||
								(iAdmin.equals("1") &&  item.userCtType.equals("3")) ||
								(myglobal.user.getUserCtType().equals("3") && item.isAdmin()) ||
								(myglobal.user.getUserCtType().equals("3") && item.userCtType.equals("3")) ||
								("2".equals(item.userCtType)) ){
							holder.ivItemTip.setVisibility(View.GONE);
						}else
							holder.ivItemTip.setVisibility(View.VISIBLE);
					}else{
						holder.ivItemTip.setVisibility(View.GONE);
					}
				}
			}
			else{
				holder.ivItemIcon.setVisibility(View.INVISIBLE);
				holder.ivItemTitle.setText("");
				holder.ivItemTip.setVisibility(View.GONE);
				
			}
			return v;
		}
	}
	
	public class MyBroadcastReceiver extends BroadcastReceiver{
		@Override
		public void onReceive(Context context, Intent intent) { 
			// Acts only on the group-deleted action, the one action the filter registered in
			// onCreate.
			if(intent!=null && intent.getAction()!=null && intent.getAction().equals(MyHttpConnection.DelGroup)){
				groupDetailActivity.this.finish();
			}
	   }
	} 
}

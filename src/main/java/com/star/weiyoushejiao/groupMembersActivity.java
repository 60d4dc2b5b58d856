/*
 * Shows a paged, searchable list of a group's members, read from the server one page at a time,
 * and lets a manager remove a member by long press. getListData sends the list request and the
 * shared handler receives every reply, while a busy flag makes getListData wait whenever a request
 * is in flight. The scroll listener, the search box and pull-to-refresh all drive it by setting
 * page_no first. arrObjectItems is held by reference in the adapter, so the handler edits it in
 * place and then calls refreshAdapter to redraw. Tapping a member opens one of three screens
 * chosen by the call_type extra.
 */
package com.star.weiyoushejiao;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;

import java.util.ArrayList;

import org.selrivo.base.MyBaseActivity;
import org.selrivo.base.MyBaseDialog;
import org.selrivo.base.MyHttpConnection;
import org.selrivo.base.MyUtil;
import org.selrivo.imageview.ImageLoaderUtil;
import org.selrivo.items.MemberItem;
import org.selrivo.items.ParceableObject;

public class groupMembersActivity extends MyBaseActivity implements View.OnClickListener{
	/**
	 * Values of the call_type extra; they pick which screen a tapped member opens and which extras
	 * it gets.
	 */
	public static int CALL_FRIEND		= 0;
	public static int CALL_ZHUAN		= 1;
	public static int CALL_BAOBIAO		= 2;
	private EditText etSearch;
	
    AdpObjectList adpObjectList = null;
    ListView lvListView;
    
	/**
	 * Rows of MemberItem objects; the adapter holds this same list, so replies change it in place
	 * rather than replacing it.
	 */
	ArrayList<Object> arrObjectItems = new ArrayList<Object>();
	private String groupIdx = "";
	/**
	 * 1-based page number sent as pageNo; search and pull-to-refresh reset it to 1, scrolling
	 * raises it.
	 */
	private int page_no = 1;
	/**
	 * Set from each page reply's extraInfo, where "1" means more pages; the scroll listener stops
	 * asking for pages when it is false.
	 */
	private boolean isMore = true;
	private boolean refresh_start = false;
	private boolean reloadPending = false; // a page-1 load asked for while another request ran
	private boolean isManager = false;
	
	private int selected = 0;		// list position of the member chosen for removal
	private int call_type = 0;

	private SwipeRefreshLayout swipeRefreshLayout;
	
	private Runnable cancelRefresh = new Runnable() {
        @Override
        public void run() {
            if (lvListView != null) {
    			swipeRefreshLayout.setRefreshing(false);
            }
        }
    };
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_list_pull_to);
		
		groupIdx = MyUtil.getStringPreferences(mContext, "selGroupIdx");
		// isManager gates long-press removal; call_type falls back to CALL_FRIEND when the extra
		// is absent.
		isManager = getIntent().getBooleanExtra("isManager", false);
		call_type = getIntent().getIntExtra("call_type", CALL_FRIEND);
		
		InitView();
		getListData();
	}

	private void InitView() {
		findViewById(R.id.loSearch).setVisibility(View.VISIBLE);
		etSearch = (EditText) findViewById(R.id.etSearch);
		etSearch.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
		etSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
		    @Override
		    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		        boolean handled = false;
		        // The keyboard's search action restarts at page 1 with the current text, and the
		        // page-1 reply clears the old rows.
		        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
		        	page_no = 1;
					getListData();
		            handled = true;
		        }
		        return handled;
		    }
		});
		
		findViewById(R.id.btnBack).setOnClickListener(this);
		((TextView)findViewById(R.id.tvTitle)).setText("群成员");

		lvListView = (ListView) findViewById(R.id.lvList);
        adpObjectList = new AdpObjectList(this,arrObjectItems);
        lvListView.setAdapter(adpObjectList);
		
		swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_layout);
		swipeRefreshLayout.setColorSchemeResources(R.color.holo_blue_bright, R.color.holo_green_light, R.color.holo_orange_light, R.color.holo_red_light);
		swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                handler.postDelayed(new Runnable() {
					@Override
					public void run() {
                        handler.removeCallbacks(cancelRefresh);
					}
                }, POST_DELAYED_TIME);
    			// A pull restarts at page 1; if a request is running, getListData only marks a
    			// reload, and the spinner stops when the running reply arrives.
    			page_no = 1;
    			getListData();
            }
        });					
		lvListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if(position >= 0 && position < arrObjectItems.size()){
					MemberItem item = (MemberItem) arrObjectItems.get(position);
					Intent it = null;
					// Each call type opens a different screen with its own extras: user and group
					// ids, or id, icon and name, or id and name under CALL_MEMBER.
					if(call_type == CALL_FRIEND){
						it = new Intent(mContext, friendDetailActivity.class);
						it.putExtra("userId", item.userIdx);
						it.putExtra("groupId", groupIdx);
					}
					else if(call_type == CALL_ZHUAN){
						it = new Intent(mContext, tradeProcActivity.class);
						it.putExtra("userIdx", item.userIdx);
						it.putExtra("userIcon", item.userIcon);
						it.putExtra("userName", item.userName);								
					}
					else if(call_type == CALL_BAOBIAO){
						it = new Intent(mContext, tradeLogActivity.class);
						it.putExtra("call_type", tradeLogActivity.CALL_MEMBER);
						it.putExtra("memberId", item.userIdx);
						it.putExtra("memberName", item.userName);										
					}

					startActivity(it);													
				}
			}
		});
		lvListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				boolean result = false;
				// Only a manager can remove members, and never themselves.
				if(isManager){
					MemberItem item = (MemberItem) arrObjectItems.get(position);
					if(!myglobal.user.getUserIdx().equals(item.userIdx)){
						String iAdmin = MyUtil.getStringPreferences(mContext, "isAdmin");
						// The target is refused if it is a manager, a finance member or type "2";
						// admins and type "3" members are also refused when the saved isAdmin
						// preference is "1" or the current user's type is "3". For example, a type
						// "1" member who is not manager, finance or admin passes every test.
						// Returning true consumes the press, so no click follows.
						if(!item.isManager() && !item.isFinance() && 
								!(iAdmin.equals("1") && item.isAdmin()) &&
								!(iAdmin.equals("1") && item.userCtType.equals("3")) &&
								!(myglobal.user.getUserCtType().equals("3") && item.isAdmin()) && 
								!(myglobal.user.getUserCtType().equals("3") && item.userCtType.equals("3")) &&
								!"2".equals(item.userCtType)){
							// Both values are kept for later: the confirm button sends selUserIdx,
							// and the reply to expelGroup drops the row at selected.
							selected = position;
							selUserIdx = item.userIdx;
							show_Confirm("提示", "你确定要踢出此用户吗？", "确认", "取消");
							result = true;
						}
					}
				}
				return result;
			}
		});
		
		lvListView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {				
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// Loads the next page when the last visible row is within 3 of the end: first 10,
				// visible 8 and total 20 give 21 > 20. The flag check stops further scroll events
				// from raising page_no again until the reply clears it.
				if ((firstVisibleItem + visibleItemCount + 3 > totalItemCount) && 
						(totalItemCount > 0) && isMore && !getThread_flag()) {
					page_no += 1;
	    			getListData();
				}
			}
		});

	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}

    private void getListData() {
		// Only one request runs at a time. A page-1 load asked for while one is pending runs when
		// that reply comes, and the reply is dropped.
		if(!getThread_flag()){
			// The handler clears this flag before it processes any reply.
			setThread_flag(true);			

			MyHttpConnection con = new MyHttpConnection();
			RequestParams param = new RequestParams();
			param.put("groupId", groupIdx);
			param.put("pageNo", Integer.toString(page_no));
			// The search text is trimmed, so input of only spaces searches with an empty key.
			param.put("searchKey", etSearch.getText().toString().trim());
			// The request code comes back as the message "type" and routes the reply in
			// handler.
			con.post(mContext, MyHttpConnection.getGroupMemberList, param, handler);
		} else if(page_no == 1) reloadPending = true;
	}

	/**
	 * Cached child views of one row, stored as the row's tag so recycled rows skip findViewById.
	 */
	public class ViewHolder {
    	ImageView ivPhoto = null;
    	TextView tvTitle = null;
    	TextView tvContent = null;
    }

    /**
     * Reads the list it was given directly, so it shows whatever arrObjectItems holds at the last
     * notifyDataSetChanged.
     */
    public class AdpObjectList extends BaseAdapter{
        private ArrayList<?> arrListItem = null;

        public AdpObjectList(Context context, ArrayList<?> arrItem) {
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
        	View v = convertView;
        	final ViewHolder viewHolder;
			if (v == null)
			{
				LayoutInflater vi = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				v = vi.inflate(R.layout.list_item_member, null);
				viewHolder = new ViewHolder();
				v.setTag(viewHolder);

				viewHolder.ivPhoto = (ImageView) v.findViewById(R.id.ivPhoto);
				viewHolder.tvTitle = (TextView) v.findViewById(R.id.tvItemTitle);
				viewHolder.tvContent = (TextView) v.findViewById(R.id.tvItemContent);
			}
			else
				viewHolder = (ViewHolder) v.getTag();

			MemberItem item = (MemberItem) arrListItem.get(position);
        	if(item != null){
        		viewHolder.tvTitle.setText(item.userName);
        		// Concatenation with an empty string turns userIdx into the subtitle text.
        		viewHolder.tvContent.setText(""+item.userIdx);
				// The icon is requested with memberIconSize, in pixels, as both its width and its
				// height.
				int size = (int) mContext.getResources().getDimension(R.dimen.memberIconSize);
				String url = MyHttpConnection.getURLPath(MyHttpConnection.IMAGE_TYPE_MEMBER, item.userIcon, size, size);
				imageLoader.displayImage(url, viewHolder.ivPhoto, ImageLoaderUtil.getDspOptionMember());		
        	}
            return v;
        }
    }

	/**
	 * Handles replies to getGroupMemberList (one page of members) and expelGroup (member removal). A state
	 * of 0 means success.
	 */
	public Handler handler = new Handler(){
		public void handleMessage(Message msg){
			int type = msg.getData().getInt("type");
			int state = msg.getData().getInt("state");			
			String extraInfo = msg.getData().getString("extraInfo");
			ArrayList<ParceableObject> arrExtraList = msg.getData().getParcelableArrayList("extraArrList");

			// The busy flag and the spinners are cleared first, for success and failure alike, so
			// the reload below and later requests can start.
			hideProgress();
			setThread_flag(false);
			swipeRefreshLayout.setRefreshing(false);
			// A pending page-1 load starts now. A member-list reply is dropped because it answers
			// the older search or page, while an expelGroup reply still goes on to update the
			// list.
			if(reloadPending) { reloadPending = false; getListData(); if(type == MyHttpConnection.getGroupMemberList) return; }
			// For example, if page 3 fails, page_no drops back to 2, and the next scroll trigger
			// raises it to 3 again.
			if(state != MyHttpConnection.NET_RESULT_OK && type == MyHttpConnection.getGroupMemberList && page_no > 1) page_no--; // the failed page is asked for again

			// The switch runs only when CheckHttpReturn accepts the state.
			if(CheckHttpReturn(mContext, state)){			
				switch(type){
    		        case MyHttpConnection.getGroupMemberList:
    		        	if(state == MyHttpConnection.NET_RESULT_OK){
    		        		if(arrObjectItems == null)
    		        			arrObjectItems = new ArrayList<Object>();
    		            	// 첫페지이면 초기화한다.
    		            	if(page_no == 1)
    		            		arrObjectItems.clear();

    		            	// After page 1 clears the list, each page's rows are appended in the
    		            	// order they arrive.
    		            	arrObjectItems.addAll(arrExtraList);
	        	        	isMore = "1".equals(extraInfo) ? true : false;
							refreshAdapter();
	    					// The reply's list is emptied once its items have been copied into
	    					// arrObjectItems.
	    					arrExtraList.clear();
    		        	}
    		        	break;		        	
    		    	case MyHttpConnection.expelGroup:
    		    		if(state == MyHttpConnection.NET_RESULT_OK){
    		    			// selected is the position saved at the long press; the bounds check
    		    			// skips removal if the list has since shrunk below it.
    		    			if(selected >= 0 && selected < arrObjectItems.size()){
    		    				arrObjectItems.remove(selected);
    		    				refreshAdapter();
    		    			}
    		    			displayToastShort("移除成功！");
    		    		}
    		    		break;		        	
		        }
        	}
		}
	};

	private String selUserIdx;
	private MyBaseDialog dlgBox = null;
	/**
	 * Serves the back button and both confirm-dialog buttons, because show_Confirm passes this
	 * activity as both button listeners.
	 */
	public void onClick(View v) {
		switch(v.getId()){
			case R.id.btn_confirm_ok:
				dlgBox.dismiss();
				onExpelGroup();
				break;
			case R.id.btn_confirm_no:
				dlgBox.dismiss();
				break;
			case R.id.btnBack:
				finish();
				break;
		}
    }	

	private void onExpelGroup() {
		// Sends nothing unless both the group id and the chosen member id are non-empty.
		if(groupIdx != null && !groupIdx.equals("")){
			if(selUserIdx != null && !selUserIdx.equals("")){
				// Setting the busy flag makes list loads wait until the expelGroup reply clears
				// it.
				setThread_flag(true);
				MyHttpConnection con = new MyHttpConnection();
				RequestParams params = new RequestParams();
				params.put("groupId", groupIdx);
				params.put("memberIds", selUserIdx);
				con.post(mContext, MyHttpConnection.expelGroup, params, handler);
				showProgress();
			}
		}
	}
	
	private void refreshAdapter(){
		// Creates the adapter over arrObjectItems if none exists yet, then redraws the list.
		if(adpObjectList == null)
			adpObjectList = new AdpObjectList(this, arrObjectItems);
		adpObjectList.notifyDataSetChanged();
	}

    private void show_Confirm(String title, String content, String okName, String cancelName) {
        // This activity is passed as both listeners, so onClick receives btn_confirm_ok or
        // btn_confirm_no when a button is pressed.
        dlgBox = new MyBaseDialog(mContext, R.style.Theme_Transparent, "dlgConfirm", title, content, okName, cancelName, this, this);
        dlgBox.show();    	
    }	 	
	
}

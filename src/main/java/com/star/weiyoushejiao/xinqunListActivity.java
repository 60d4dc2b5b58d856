/*
 * Shows the join requests received for one group, whose id arrives as the "groupIdx" intent extra,
 * and lets the user approve or refuse each pending one. List pages and status changes are posted
 * through MyHttpConnection, and both kinds of reply come back to the one handler, which merges
 * pages into arrObjectItems, the same list the adapter reads. getListData and callApi share one
 * busy flag, so only one request runs at a time. Pull-to-refresh and scrolling near the end both
 * go through getListData. A pending row's buttons record the chosen member and status and open a
 * confirm dialog, whose OK button calls callApi; a successful reply then updates that row in
 * place.
 */
package com.star.weiyoushejiao;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;

import java.util.ArrayList;

import org.selrivo.base.MyBaseActivity;
import org.selrivo.base.MyBaseDialog;
import org.selrivo.base.MyHttpConnection;
import org.selrivo.imageview.ImageLoaderUtil;
import org.selrivo.items.MemberItem;
import org.selrivo.items.ParceableObject;

public class xinqunListActivity extends MyBaseActivity implements View.OnClickListener {
	ListView lvListView;
	AdpObjectList adpObjectList = null;
	ArrayList<Object> arrObjectItems = new ArrayList<Object>();
	private SwipeRefreshLayout swipeRefreshLayout;
	/**
	 * Page to request next; the reply for page 1 replaces the list, and replies for higher pages
	 * append to it.
	 */
	private int page_no = 1;// 页数
	/**
	 * Cleared when a page returns fewer than 20 items, which stops scroll loading until a later
	 * full page sets it again.
	 */
	private boolean isMore = true;
	private boolean refresh_start = false;
	private boolean reloadPending = false; // a refresh asked for while another request ran
	private String groupIdx = "";
	/**
	 * Row index, member id and target status ("2" approve, "3" refuse) picked from a pending row;
	 * callApi sends them and setShStatus applies them when the reply succeeds.
	 */
	private int selPositoin = -1;
	private String selGuestId;
	private String selShStatus;

	private Runnable cancelRefresh = new Runnable() {
		@Override
		public void run() {
			if (lvListView != null) {
				swipeRefreshLayout.setRefreshing(false);
			}
		}
	};

	/**
	 * Receives both request types; the type, result state and item list come in the message's data
	 * bundle.
	 */
	public Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			int type = msg.getData().getInt("type");
			int state = msg.getData().getInt("state");
			String strInfo = msg.getData().getString("extraInfo");
			ArrayList<ParceableObject> arrExtraList = msg.getData().getParcelableArrayList(
					"extraArrList");

			hideProgress();
			// getListData and callApi share this busy flag, and a request made while another is
			// pending is dropped (a refresh runs after the reply), so every reply must release it.
			setThread_flag(false);
			swipeRefreshLayout.setRefreshing(false);
			// A refresh asked for during the request runs now, and a list-page reply is then
			// dropped because page 1 is on its way. Example: page 3 is loading and the user pulls,
			// so page_no becomes 1 and reloadPending is set; the page-3 reply starts the page-1
			// request and returns without appending.
			if (reloadPending) { reloadPending = false; getListData(); if (type == MyHttpConnection.getGroupMemberList) return; }
			if (state != MyHttpConnection.NET_RESULT_OK && type == MyHttpConnection.getGroupMemberList && page_no > 1) page_no--; // the failed page is asked for again

			// Only replies accepted by CheckHttpReturn reach the list.
			if (CheckHttpReturn(mContext, state)) {
				switch (type) {
				case MyHttpConnection.getGroupMemberList:
					if (arrObjectItems == null)
						arrObjectItems = new ArrayList<Object>();

					if (page_no == 1)
						arrObjectItems.clear();

					arrObjectItems.addAll(arrExtraList);
					// Pages are taken as 20 items: a page of 20 keeps scroll loading on, and a
					// page of 7 ends it.
					if (arrExtraList.size() < 20)
						isMore = false;
					else
						isMore = true;

					refreshAdapter();
					// The items were already copied by reference into arrObjectItems, so emptying
					// the reply list leaves them in place.
					arrExtraList.clear();
					break;
				case MyHttpConnection.setGroupMemberShStatus:
					displayToastShort("操作成功！");
					// Writes the new status into the selected row, so it redraws as approved or
					// refused without a reload.
					setShStatus();
					refreshAdapter();
					break;
				}
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_list_pull_to);
		groupIdx = getIntent().getStringExtra("groupIdx");

		InitView();
		getListData();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);

	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	private void InitView() {
		RelativeLayout btnBack = (RelativeLayout) findViewById(R.id.btnBack);
		btnBack.setOnClickListener(this);

		TextView tvTitle = (TextView) findViewById(R.id.tvTitle);
		tvTitle.setText("群加入通知");

		lvListView = (ListView) findViewById(R.id.lvList);
		adpObjectList = new AdpObjectList(this, arrObjectItems);
		lvListView.setAdapter(adpObjectList);

		swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_layout);
		swipeRefreshLayout.setColorSchemeResources(R.color.holo_blue_bright,
				R.color.holo_green_light, R.color.holo_orange_light, R.color.holo_red_light);
		// Resets to page 1 so the reply replaces the list; if a request is busy, getListData marks
		// the reload as pending instead.
		swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						handler.removeCallbacks(cancelRefresh);
					}
				}, POST_DELAYED_TIME);
				page_no = 1;
				getListData();
			}
		});

		lvListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (position >= 0 && position < arrObjectItems.size()) {
					MemberItem item = (MemberItem) arrObjectItems.get(position);

				}
			}
		});

		lvListView.setOnScrollListener(new AbsListView.OnScrollListener() {
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
					int totalItemCount) {
				// Loads when the last visible row is within three rows of the end. Example: first
				// 15 + visible 5 + 3 = 23 > 22 total rows.
				if (firstVisibleItem + visibleItemCount + 3 > totalItemCount && totalItemCount > 0
						&& isMore && !getThread_flag()) {
					// page_no advances before the request, so the getGroupMemberList reply for it appends
					// rather than clears.
					page_no++;
					getListData();
				}
			}
		});

	}

	/**
	 * Asks for page page_no of received requests (isRequest "1") for the group. While busy, only a
	 * page-1 request is remembered, through reloadPending; a next-page request is dropped, and
	 * scrolling asks again after the reply frees the flag.
	 */
	private void getListData() {
		if (!getThread_flag()) {
			setThread_flag(true);

			MyHttpConnection con = new MyHttpConnection();
			RequestParams param = new RequestParams();
			param.put("groupId", groupIdx);
			param.put("pageNo", Integer.toString(page_no));
			param.put("isRequest", "1");	// 收到的通知
			con.post(mContext, MyHttpConnection.getGroupMemberList, param, handler);
		} else if (page_no == 1) reloadPending = true;
	}

	/**
	 * Sends the status held in selGuestId and selShStatus. If a request is already running,
	 * nothing is sent, and the confirm dialog has already been closed by then.
	 */
	private void callApi(){
		if (!getThread_flag()) {
			setThread_flag(true);

			MyHttpConnection con = new MyHttpConnection();
			RequestParams param = new RequestParams();
			param.put("groupId", groupIdx);
			param.put("guestId", selGuestId);
			param.put("shStatus", selShStatus);
			con.post(mContext, MyHttpConnection.setGroupMemberShStatus, param, handler);
			// Progress is shown only when a request was sent; the handler hides it on any reply.
			showProgress();
		}
	}

	private int dlgState;
	private MyBaseDialog dlgBox = null;

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// These two ids are the confirm dialog's buttons, because show_Confirm passes this
		// activity as both listeners; dlgBox is set there before either button can be clicked.
		case R.id.btn_confirm_ok:
			dlgBox.dismiss();
			callApi();
			break;
		case R.id.btn_confirm_no:
			dlgBox.dismiss();
			break;

		case R.id.btnBack:
			this.finish();
			break;
		}
	}

	private void refreshAdapter() {
		if (adpObjectList == null)
			adpObjectList = new AdpObjectList(this, arrObjectItems);
		adpObjectList.notifyDataSetChanged();
	}
	
	private void setShStatus(){
		// The bounds check covers a list that was reloaded or shortened between the tap and the
		// reply.
		if(selPositoin >= 0 && selPositoin < arrObjectItems.size()){
			MemberItem item = (MemberItem) arrObjectItems.get(selPositoin);
			if(item != null)
				item.setShStatus(selShStatus);
		}
	}

	/**
	 * Reads the very list it is given, so the handler's clear and addAll on arrObjectItems show up
	 * after notifyDataSetChanged.
	 */
	public class AdpObjectList extends BaseAdapter {
		private ArrayList<?> arrListItem = null;

		public AdpObjectList(Context context, ArrayList<?> arrItem) {
			arrListItem = arrItem;
		}

		public int getCount() {
			return arrListItem.size();
		}

		public Object getItem(int position) {
			return arrListItem.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			View v = convertView;
			ViewHolder viewHolder;

			// Rows are recycled: a new view stores its child views in a ViewHolder tag, and a
			// reused view reads them back.
			if (v == null) {
				LayoutInflater vi = (LayoutInflater) mContext
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				v = vi.inflate(R.layout.list_item_xinqun, null);

				viewHolder = new ViewHolder();
				viewHolder.ivPhoto = (ImageView) v.findViewById(R.id.ivPhoto);
				viewHolder.tvTitle = (TextView) v.findViewById(R.id.tvItemTitle);
				viewHolder.tvContent = (TextView) v.findViewById(R.id.tvItemContent);
				viewHolder.tvBtn = (TextView) v.findViewById(R.id.tvBtn);
				viewHolder.llBtnRefuse = (LinearLayout)v.findViewById(R.id.llBtnRefuse);
				v.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) v.getTag();
			}

			final MemberItem item = (MemberItem) arrListItem.get(position);
			if (item != null) {
				// An empty user name shows a placeholder instead.
				viewHolder.tvTitle.setText(item.userName.equals("") ? "未知名" : item.userName);

				int size = (int) mContext.getResources().getDimension(R.dimen.memberIconSize);
				String url = MyHttpConnection.getURLPath(MyHttpConnection.IMAGE_TYPE_MEMBER, item.userIcon, size, size);
				imageLoader
						.displayImage(url, viewHolder.ivPhoto, ImageLoaderUtil.getDspOptionMember());

				// Tapping the photo opens the member's detail screen, which CALL_XINQUN tells that
				// it was opened from this list.
				viewHolder.ivPhoto.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						Intent it = new Intent(mContext, friendDetailActivity.class);
						it.putExtra("userId", item.userIdx);
						it.putExtra("groupId", groupIdx);
						it.putExtra("callType", friendDetailActivity.CALL_XINQUN);
						startActivity(it);
					}
				});
				
				viewHolder.tvBtn.setOnClickListener(null); // a recycled row keeps no old action
				// Status "1" is pending and gets approve and refuse actions; "2" shows approved;
				// any other value, null included, shows refused, and both of those hide the refuse
				// button.
				if("1".equals(item.shStatus)){
					viewHolder.tvBtn.setText("同意");
					viewHolder.tvBtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.selector_navy_btn_c5));
					viewHolder.tvBtn.setTextColor(getResources().getColor(R.color.white));
					// The row position is stored as a string tag and parsed back on click, so the
					// reply later updates the row this button belonged to.
					viewHolder.tvBtn.setTag(""+position);
					viewHolder.tvBtn.setOnClickListener(new View.OnClickListener(){
						@Override
						public void onClick(View v) {
							selPositoin = Integer.parseInt((String) v.getTag());
							selGuestId = item.userIdx;
							selShStatus = "2";
							
							String title = "您同意把"+item.userName+"加入该群吗？";
							show_Confirm("提示", title, "同意", "取消");
						}
					});
					
					viewHolder.llBtnRefuse.setVisibility(View.VISIBLE);
					viewHolder.llBtnRefuse.setTag(""+position);
					viewHolder.llBtnRefuse.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							selPositoin = Integer.parseInt((String) v.getTag());
							selGuestId = item.userIdx;
							selShStatus = "3";

							String title = "您拒绝把"+item.userName+"加入该群吗？";
							show_Confirm("提示", title, "拒绝", "取消");
						}
					});
				}else if("2".equals(item.shStatus)){
					viewHolder.tvBtn.setText("已同意");
					viewHolder.tvBtn.setBackgroundDrawable(null);
					viewHolder.tvBtn.setTextColor(getResources().getColor(R.color.gray));
					viewHolder.llBtnRefuse.setVisibility(View.GONE);
				}else{
					viewHolder.tvBtn.setText("已拒绝");
					viewHolder.tvBtn.setBackgroundDrawable(null);
					viewHolder.tvBtn.setTextColor(getResources().getColor(R.color.gray));
					viewHolder.llBtnRefuse.setVisibility(View.GONE);
				}

				
			}
			return v;
		}
	}

	/**
	 * Each call builds a new dialog and keeps it in dlgBox, so onClick dismisses the latest one.
	 */
	private void show_Confirm(String title, String content, String okName, String cancelName) {
		dlgBox = new MyBaseDialog(mContext, R.style.Theme_Transparent, "dlgConfirm", title,
				content, okName, cancelName, this, this);
		dlgBox.show();
	}

	/**
	 * Holds a row's child views so that getView skips findViewById on recycled rows.
	 */
	public class ViewHolder {
		ImageView ivPhoto = null;
		TextView tvTitle = null, tvContent = null, tvBtn = null;
		LinearLayout llBtnRefuse = null;
	}

}

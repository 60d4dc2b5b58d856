/*
 * Shows a paged notification list with pull-to-refresh, fetched through
 * MyHttpConnection.getNotifyList. getListData loads page 1 when the screen opens and on each
 * swipe. The scroll listener asks for the next page when the last visible row is near the end.
 * Both paths check the shared thread flag, so only one request runs at a time. The handler either
 * replaces or extends arrObjectItems, sets isMore from the page size and refreshes AdpObjectList,
 * which draws each NotifyItem from that same list.
 */
package com.star.weiyoushejiao;

import android.content.Context;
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
import android.widget.ListView;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

import org.selrivo.base.MyBaseActivity;
import org.selrivo.base.MyHttpConnection;
import org.selrivo.base.MyUtil;
import org.selrivo.items.NotifyItem;
import org.selrivo.items.ParceableObject;

// 通知
public class xNewsActivity extends MyBaseActivity implements View.OnClickListener {
	ListView lvListView;
	private SwipeRefreshLayout swipeRefreshLayout;

	/**
	 * The adapter holds this same list object, so the handler changes it in place and then calls
	 * notifyDataSetChanged.
	 */
	AdpObjectList adpObjectList = null;
	ArrayList<Object> arrObjectItems = new ArrayList<Object>();
	/**
	 * page_no is the last page requested. isMore turns false after a short page and stops further
	 * scroll loads.
	 */
	private int page_no = 1;
	private boolean isMore = true;
	private boolean refresh_start = false;// 刷新中

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_list_pull_to);
		InitView();
		getListData();
	}

	private Runnable cancelRefresh = new Runnable() {
		@Override
		public void run() {
			if (lvListView != null) {
				swipeRefreshLayout.setRefreshing(false);
			}
		}
	};

	private void InitView() {
		findViewById(R.id.btnBack).setOnClickListener(this);

		((TextView) findViewById(R.id.tvTitle)).setText("\u901a\u77e5");

		lvListView = (ListView) findViewById(R.id.lvList);
		adpObjectList = new AdpObjectList(this, arrObjectItems);
		lvListView.setAdapter(adpObjectList);

		swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_layout);
		swipeRefreshLayout.setColorSchemeResources(R.color.holo_blue_bright,R.color.holo_green_light, R.color.holo_orange_light,R.color.holo_red_light);

		swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

			@Override
			public void onRefresh() {
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						handler.removeCallbacks(cancelRefresh);
					}
				}, POST_DELAYED_TIME);
				getListData();
			}
		});

		// 列表点击事件
		lvListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view,int position, long id) {
				if ((position < 0) || (position >= arrObjectItems.size()))		return;
			}
		});

		lvListView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			/**
			 * firstVisibleItem表示在现时屏幕第一个ITEM的前面一个Item(整数表示)数目
			 * visibleItemCount表示在现时屏幕可以见到的ITEM数 totalItemCount表示ListView的ITEM总数
			 * visibleItemCount+firstVisibleItem的位置就是当前屏幕的最后一个ITEM的位置
			 */
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,int visibleItemCount, int totalItemCount) {
				// Example: with 20 rows loaded and 15 visible from row 0, 0+15+3=18 does not
				// exceed 20, so nothing loads. Once the first visible row is 3, 21 exceeds 20 and
				// page 2 is requested. The totalItemCount check keeps an empty list from paging.
				if (firstVisibleItem + visibleItemCount + 3 > totalItemCount && (totalItemCount > 0)) {
					if (isMore && !getThread_flag()) {
						setThread_flag(true);
						// page_no is raised before the request so that the handler appends instead
						// of clearing; a failed reply takes it back.
						page_no++;
						MyHttpConnection con = new MyHttpConnection();
						RequestParams param = new RequestParams();
						param.put("pageNum", Integer.toString(page_no));
						con.post(mContext, MyHttpConnection.getNotifyList, param,handler);
					}
				}
			}

		});
	}

	/**
	 * Resets isMore and sets page_no to 1 so the handler clears the list before adding. A swipe
	 * made while another request holds the thread flag is ignored, and the spinner stops when that
	 * pending reply arrives.
	 */
	private void getListData() {
		if (!getThread_flag()) {
			setThread_flag(true);
			isMore = true;
			refresh_start = true;
			page_no = 1;
			MyHttpConnection con = new MyHttpConnection();
			RequestParams param = new RequestParams();
			param.put("pageNum", "1");
			con.post(mContext, MyHttpConnection.getNotifyList, param, handler);
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnBack:
			finish();
			break;
		}
	}

	private void refreshAdapter() {
		if (adpObjectList == null) 	adpObjectList = new AdpObjectList(this,arrObjectItems);
		adpObjectList.notifyDataSetChanged();
	}

	public Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			int type = msg.getData().getInt("type");
			int state = msg.getData().getInt("state");
			msg.getData().getString("extraInfo");
			// The reply's parsed items arrive under "extraArrList".
			ArrayList<ParceableObject> arrExtraList = msg.getData().getParcelableArrayList("extraArrList");

			hideProgress();
			setThread_flag(false);
			// The refresh spinner is stopped on every reply, whether it succeeded or failed.
			swipeRefreshLayout.setRefreshing(false);
			if (state != MyHttpConnection.NET_RESULT_OK && page_no > 1) page_no--; // the failed page is asked for again
			if (mContext == null)	return;

			switch (type) {
			case MyHttpConnection.getNotifyList:// 通知列表
				if (state == MyHttpConnection.NET_RESULT_OK) {
					if (arrObjectItems == null) arrObjectItems = new ArrayList<Object>();
					// Page 1 replaces the list; later pages are appended after the rows already
					// shown.
					if (page_no == 1) arrObjectItems.clear();
					arrObjectItems.addAll(arrExtraList);
					
					// A page with fewer than 20 items is taken as the last. A page of exactly 20
					// keeps isMore true, so one more request is made, and if it comes back empty
					// paging then stops.
					if (arrExtraList.size() < 20) {
						isMore = false;
					} else {
						isMore = true;
					}

					refreshAdapter();
					// addAll has already copied the items into arrObjectItems, so clearing the
					// reply list does not empty the shown rows.
					arrExtraList.clear();
				}
				break;
			}
		}
	};
	
	public class AdpObjectList extends BaseAdapter {
		private ArrayList<?> arrListItem = null;

		/**
		 * The context argument is not kept; inflating in getView uses the activity's mContext.
		 */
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
			final int pos = position;
			View v = convertView;
			ViewHolder viewHolder;
			
			// A recycled row reuses its ViewHolder from the tag, which avoids repeated
			// findViewById calls.
			if (v == null) {
				LayoutInflater vi = (LayoutInflater) mContext.getSystemService( Context.LAYOUT_INFLATER_SERVICE);
				v = vi.inflate(R.layout.list_item_common, null);

				viewHolder = new ViewHolder();
				viewHolder.tvTitle = (TextView) v.findViewById(R.id.tvItemTitle);
				viewHolder.tvDate = (TextView) v.findViewById(R.id.tvItemDate);
				viewHolder.tvContent = (TextView) v.findViewById(R.id.tvItemContent);
				
				v.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) v.getTag();
			}

			// Every entry is cast to NotifyItem; the list only ever receives what getNotifyList
			// replies deliver.
			NotifyItem item = (NotifyItem) arrListItem.get(pos);
			if (item != null) {
				viewHolder.tvTitle.setText(item.title);
				viewHolder.tvContent.setText(item.content);
				
				// regTime is parsed by MyUtil.getDateFromString and shown in year-month-day
				// hour:minute form.
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
				String d_str = sdf.format(MyUtil.getDateFromString(item.regTime));
				viewHolder.tvDate.setText(d_str);
			}

			return v;
		}
	}

	public class ViewHolder {// 列表项布局
		TextView tvTitle = null;// 标题
		TextView tvDate = null;// 时间
		TextView tvContent = null;// 内容
	}
}

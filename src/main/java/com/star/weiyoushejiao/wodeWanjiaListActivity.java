/*
 * Shows a paged, searchable list of the user's referred players, fetched with getMyRcUserList.
 * getListData always asks for page 1 with the current search text, and scrolling near the end asks
 * for the next page. One handler replaces or appends rows in arrObjectItems, and the adapter
 * shares that list by reference. The base thread flag allows one request at a time. A first-page
 * reload asked for while a request runs is kept in reloadPending and run when that reply arrives.
 * Tapping a row opens that player's money log.
 */
package com.star.weiyoushejiao;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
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
import org.selrivo.base.MyHttpConnection;
import org.selrivo.imageview.ImageLoaderUtil;
import org.selrivo.items.ParceableObject;
import org.selrivo.items.UserRCItem;

/**
 * 我的玩家列表
 */
public class wodeWanjiaListActivity extends MyBaseActivity implements OnClickListener
{
	EditText etSearch;
	ListView lvListView;

	AdpObjectList adpObjectList = null;
	ArrayList<Object> arrObjectItems = new ArrayList<Object>(); // 显示用列表
	private int page_no = 1;        // 当前页码
	/**
	 * Set from the size of the last page received: a page with fewer than 20 rows ends paging.
	 */
	private boolean isMore = true;        // 是否能翻下一页
	private boolean reloadPending = false; // a search asked for while a request ran
	/**
	 * Index of the last tapped row, checked against the list size before use.
	 */
	private int selPos;   // 选中项

	private SwipeRefreshLayout swipeRefreshLayout;
	private Runnable cancelRefresh = new Runnable()
	{
		@Override
		public void run()
		{
			if (lvListView != null)
				swipeRefreshLayout.setRefreshing(false);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_list_pull_to);

		InitView();
		getListData();
	}

	private void InitView()
	{
		findViewById(R.id.loSearch).setVisibility(View.VISIBLE);
		findViewById(R.id.btnBack).setOnClickListener(this);
		((TextView) findViewById(R.id.tvTitle)).setText("我的玩家");

		etSearch = (EditText) findViewById(R.id.etSearch);
		etSearch.addTextChangedListener(new TextWatcher() {
			public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
			// Every keystroke reloads from page 1; keystrokes made during a request merge into one
			// reload through reloadPending.
			public void onTextChanged(CharSequence s, int start,int before, int count) { getListData();}
			public void afterTextChanged(Editable s) { }
		});

		lvListView = (ListView) this.findViewById(R.id.lvList);
		adpObjectList = new AdpObjectList(this, arrObjectItems);
		lvListView.setAdapter(adpObjectList);


		swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_layout);
		swipeRefreshLayout.setColorSchemeResources(R.color.holo_blue_bright, R.color.holo_green_light, R.color.holo_orange_light, R.color.holo_red_light);
		swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh()
			{
				handler.postDelayed(new Runnable()
				{
					@Override
					public void run() { handler.removeCallbacks(cancelRefresh); }
				}, POST_DELAYED_TIME);

				getListData();
			}
		});

		lvListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				selPos = position;
				// Rows are UserRCItem objects; the player's index and name are passed on so the
				// log screen shows that player's flow.
				if (selPos >= 0 && selPos < arrObjectItems.size())
				{
					UserRCItem item = (UserRCItem)arrObjectItems.get(selPos);
					// 查看交易流水
					Intent it = new Intent(mContext, tradeMoneyLogActivity.class);
					it.putExtra("rcUserId", item.userIdx);
					it.putExtra("rcUserName", item.userName);
					it.putExtra("call_type", tradeMoneyLogActivity.MONEY_TYPE_TA);
					startActivity(it);
				}
			}
		});
		lvListView.setOnScrollListener(new AbsListView.OnScrollListener()
		{
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) { }
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
			{
				// Loads early, once the last visible row is within three of the end: e.g. first
				// 10, 8 visible, 20 total gives 21 > 20, so the next page is fetched.
				// totalItemCount > 0 keeps an empty list from paging.
				if ((firstVisibleItem + visibleItemCount + 3) > totalItemCount && totalItemCount > 0)
				{
					if (isMore && getThread_flag() == false)
					{
						setThread_flag(true);
						// page_no is raised before the reply arrives; the handler lowers it again
						// if that page fails, so the next scroll asks for the same page.
						page_no++;

						MyHttpConnection con = new MyHttpConnection();
						RequestParams param = new RequestParams();
						param.put("pageNum", Integer.toString(page_no));
						param.put("searchKey", etSearch.getText().toString());
						con.post(mContext, MyHttpConnection.getMyRcUserList, param, handler);
					}
				}
			}
		});
	}

	/**
	 * Resets paging to page 1 and posts the search; if a request is already running it only marks
	 * reloadPending.
	 */
	private void getListData()
	{
		if (getThread_flag() == false)
		{
			setThread_flag(true);
			page_no = 1;
			MyHttpConnection con = new MyHttpConnection();
			RequestParams param = new RequestParams();
			param.put("searchKey", etSearch.getText().toString());
			param.put("pageNum", ""+page_no);
			con.post(mContext, MyHttpConnection.getMyRcUserList, param, handler);
		}
		else reloadPending = true;
	}


	@Override
	public void onClick(View v)
	{
		switch(v.getId())
		{
			case R.id.btnBack:
				finish();
				break;
		}
	}

	public Handler handler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			int type = msg.getData().getInt("type");
			int state = msg.getData().getInt("state");
			String extraInfo = msg.getData().getString("extraInfo");
			ArrayList<ParceableObject> arrExtraList = msg.getData().getParcelableArrayList("extraArrList");

			hideProgress();

			// The flag and the spinner are cleared first, whatever the result, so the next request
			// can start.
			setThread_flag(false);
			swipeRefreshLayout.setRefreshing(false);
			// A reply that arrives while a reload is waiting is thrown away, and a fresh
			// first-page load with the current search text is started in its place.
			if (reloadPending) { reloadPending = false; getListData(); return; }
			// Placed before the state check returns, so the page number rolls back even when the
			// failure is reported.
			if (state != MyHttpConnection.NET_RESULT_OK && page_no > 1) page_no--; // the failed page is asked for again
			if (!CheckHttpReturn(mContext, state))
				return;

			switch (type)
			{
				case MyHttpConnection.getMyRcUserList:        // 我的推荐
					if (state == MyHttpConnection.NET_RESULT_OK)
					{
						if (arrObjectItems == null)
							arrObjectItems = new ArrayList<Object>();
						// Page 1 replaces the list and toggles the empty-state view; later pages
						// only append.
						if (page_no == 1)
						{
							arrObjectItems.clear();
							if (arrExtraList.size() < 1)	// 显示暂无记录
								findViewById(R.id.defalutLayout).setVisibility(View.VISIBLE);
							else
								findViewById(R.id.defalutLayout).setVisibility(View.GONE);
						}
						arrObjectItems.addAll(arrExtraList);

						// A page of 20 rows counts as full: e.g. 20 rows keep isMore true, while 7
						// rows stop further scroll loads.
						if (arrExtraList.size() < 20)
							isMore = false;
						else
							isMore = true;
						refreshAdapter();

						// addAll has already copied the references, so clearing the received list
						// leaves the shown rows intact.
						arrExtraList.clear();
					}
					break;
			}
		}
	};

	private void refreshAdapter()
	{
		if (arrObjectItems != null)
		{
			// The adapter holds this same list object, so notifying it is enough to show the new
			// rows.
			if (adpObjectList == null)
				adpObjectList = new AdpObjectList(this, arrObjectItems);
			adpObjectList.notifyDataSetChanged();
		}
	}

	/**
	 * 列表滚动显示缓冲
	 */
	public class ViewHolder
	{
		ImageView ivPhoto = null;
		TextView tvTitle = null;
		TextView tvContent = null;
		TextView tvPrice = null;
	}

	public class AdpObjectList extends BaseAdapter
	{
		private ArrayList<?> arrListItem = null;

		public AdpObjectList(Context context, ArrayList<?> arrItem)
		{
			this.arrListItem = arrItem;
		}

		@Override
		public int getCount()
		{
			return arrListItem.size();
		}

		@Override
		public Object getItem(int position)
		{
			return arrListItem.get(position);
		}

		@Override
		public long getItemId(int position)
		{
			return position;
		}

		/**
		 * Inflates list_item_wanjia only when no recycled view is given and caches its child views
		 * in a ViewHolder tag. Each row shows the name, the index and the rebate total. The photo
		 * URL is sized to memberIconSize in both directions.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			View v = convertView;
			ViewHolder viewHolder = null;
			if (v == null)
			{
				LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				v = inflater.inflate(R.layout.list_item_wanjia, null);

				viewHolder = new ViewHolder();
				viewHolder.ivPhoto = (ImageView) v.findViewById(R.id.ivPhoto);
				viewHolder.tvTitle = (TextView) v.findViewById(R.id.tvItemTitle);
				viewHolder.tvContent = (TextView) v.findViewById(R.id.tvItemContent);
				viewHolder.tvPrice = (TextView) v.findViewById(R.id.tvItemPrice);

				v.setTag(viewHolder);
			}
			else
				viewHolder = (ViewHolder) v.getTag();

			UserRCItem item = (UserRCItem) arrListItem.get(position);
			if (item != null)
			{
				viewHolder.tvTitle.setText(item.userName);
				viewHolder.tvPrice.setText("返点总计 ¥" + item.prcMoney);
				viewHolder.tvContent.setText(item.userIdx);

				int size = (int)mContext.getResources().getDimension(R.dimen.memberIconSize);
				String url = MyHttpConnection.getURLPath(MyHttpConnection.IMAGE_TYPE_MEMBER, item.userIcon, size, size);
				imageLoader.displayImage(url, viewHolder.ivPhoto, ImageLoaderUtil.getDspOptionMember());
			}

			return v;
		}
	}

}

/*
 * Shows a paged list of trade log entries for the logged-in user or for another member, filtered
 * by a date range and a log type, with account totals above the list. onCreate reads the caller's
 * extras, initView seeds a seven-day range ending today, and getListData posts the request for
 * page 1. Scrolling near the bottom posts the next page, and the handler appends each reply to the
 * shared list behind the adapter. The inherited thread flag lets only one request run at a time,
 * and reloadPending holds a reload asked for meanwhile. The date pickers and the type popup change
 * the filters and start a reload.
 */
package com.star.weiyoushejiao;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.RequestParams;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.json.simple.JSONObject;
import org.json.simple.JSONValue;
import org.selrivo.base.MyBaseActivity;
import org.selrivo.base.MyHttpConnection;
import org.selrivo.base.MyUtil;
import org.selrivo.items.LogTypeItem;
import org.selrivo.items.ParceableObject;
import org.selrivo.items.TradeLogItem;
import org.selrivo.widget.MyPopUpWindow;
import org.selrivo.widget.PopUpItem;

public class tradeLogActivity extends MyBaseActivity implements android.view.View.OnClickListener {
	TextView tvTotalZichan,tvLockJifen,tvTotalLeiji;
	TextView tvStartDate,tvEndDate;
	TextView tvTypeValue;
	
	/**
	 * Stays true only while the last reply held exactly 20 items; once false, scrolling stops
	 * asking for pages until a first-page reply resets it.
	 */
	private boolean isMore = true;		//是否还有更多
	AdpObjectList	adpObjectList = null;
	ListView		lvList = null;
	/**
	 * The page last requested: 1 makes a successful reply replace the list, and a higher number
	 * makes it append.
	 */
	int page_no = 1;
	private boolean reloadPending = false; // a reload asked for while a request ran
	ArrayList<Object> arrObjectItems = new ArrayList<Object>();
	/**
	 * Refilled from myglobal.arrayLogType on each first-page success, so before the first reply
	 * the type popup offers only "全部".
	 */
	ArrayList<LogTypeItem> arrTypeItems = new ArrayList<LogTypeItem>();

	/**
	 * With CALL_MEMBER, memberId is sent as guestId; otherwise the logged-in user's id is sent.
	 */
	private int call_type = CALL_MY;
	private String memberId = "";
	private String memberName = "";
	private String groupIdx = "";
	/**
	 * Sent as startDate and endDate in yyyy-MM-dd form, and rebuilt from the six year, month and
	 * day fields after each accepted pick.
	 */
	private String start,end;
	private String logType;

	static final int START_DATE_DIALOG_ID = 0;
	static final int END_DATE_DIALOG_ID = 1;
	/**
	 * Months are zero-based, as in Date, Calendar and DatePicker; 1 is added only when a string is
	 * formatted.
	 */
	private int startYear,startMonth,startDay;
	private int endYear,endMonth,endDay;
	public static int CALL_MY = 0;
	public static int CALL_MEMBER = 1;
	private int date_type;		//0-startDate 1-endDate
	Dialog dialog;

	/**
	 * Shared by both date dialogs; date_type tells which bound is being edited.
	 */
	private DatePickerDialog.OnDateSetListener mDateSetListener =
			new DatePickerDialog.OnDateSetListener() {
				public void onDateSet(DatePicker view, int year,
									  int monthOfYear, int dayOfMonth) {
					// monthOfYear is zero-based, so month 0 prints as "01".
					String date = String.format("%04d-%02d-%02d",year,monthOfYear+1,dayOfMonth);
					if (date_type == 1) {
						Date date2 = new Date();
						date2.setDate(1); // no day past the month's end while the month changes
						// Only the order of the two Date values is used, and both are built the
						// same way from year, month and day.
						date2.setYear(startYear);
						date2.setMonth(startMonth);
						date2.setDate(startDay);

						Date date1 = new Date();
						date1.setDate(1);
						date1.setYear(year);
						date1.setMonth(monthOfYear);
						date1.setDate(dayOfMonth);

						// An end day earlier than the start shows a toast and returns, leaving
						// every field unchanged and starting no reload.
						if (date1.getTime() <= date2.getTime()) {
							Toast.makeText(tradeLogActivity.this,"你输入的日期是错误的。",Toast.LENGTH_SHORT).show();
							return;
						}
						endYear = year;
						endMonth = monthOfYear;
						endDay = dayOfMonth;
						tvEndDate.setText(date);
					}
					else {
						Date date1 = new Date();
						date1.setDate(1); // no day past the month's end while the month changes
						date1.setYear(year);
						date1.setMonth(monthOfYear);
						date1.setDate(dayOfMonth);

						Date date2 = new Date();
						date2.setDate(1);
						date2.setYear(endYear);
						date2.setMonth(endMonth);
						date2.setDate(endDay);

						// The same check mirrored for the start: a start later than the end is
						// rejected.
						if (date2.getTime() <= date1.getTime()) {
							Toast.makeText(tradeLogActivity.this,"你输入的日期是错误的。",Toast.LENGTH_SHORT).show();
							return;
						}
						startYear = year;
						startMonth = monthOfYear;
						startDay = dayOfMonth;
						tvStartDate.setText(date);
					}
					// Both strings are rebuilt, so the bound that was not edited keeps its last
					// accepted value.
					start = String.format("%04d-%02d-%02d",startYear,startMonth+1,startDay);
					end = String.format("%04d-%02d-%02d",endYear,endMonth+1,endDay);
					getListData();
				}
			};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.trade_log_activity);

		// Falls back to CALL_MY when the caller passed no "call_type".
		call_type = getIntent().getIntExtra("call_type", CALL_MY);
		// Read from preferences and sent as groupId in both modes.
		groupIdx = MyUtil.getStringPreferences(mContext, "selGroupIdx");
		memberId = MyUtil.getStrFromObj(getIntent().getStringExtra("memberId"));
		memberName = MyUtil.getStrFromObj(getIntent().getStringExtra("memberName"));
		// An empty type asks the server for all log types.
		logType = "";

		// initView must run first because getListData reads start and end, and the adapter must
		// exist before any reply arrives.
		initView();
		initListView();
		getListData();
	}

	private void initView()
	{
		RelativeLayout btnBack = (RelativeLayout) findViewById(R.id.btnBack);
		btnBack.setOnClickListener(this);

		TextView tvTitle = (TextView) findViewById(R.id.tvTitle);
		findViewById(R.id.btnStartDate).setOnClickListener(this);
		findViewById(R.id.btnEndDate).setOnClickListener(this);
		findViewById(R.id.btnType).setOnClickListener(this);

		tvTotalZichan = (TextView) findViewById(R.id.tvTotalZichan);
		tvLockJifen = (TextView) findViewById(R.id.tvLockJifen);
		tvTotalLeiji = (TextView) findViewById(R.id.tvTotalLeiji);
		tvStartDate = (TextView) findViewById(R.id.tvStartDate);
		tvEndDate = (TextView) findViewById(R.id.tvEndDate);
		tvTypeValue = (TextView) findViewById(R.id.tvTypeValue);

		String title = "我的明细";
		// The member's name appears in the title only when the member is not the logged-in user.
		if (call_type == CALL_MEMBER && !myglobal.user.getUserIdx().equals(memberId))
			title = memberName + "的明细";
		tvTitle.setText(title);
		tvTypeValue.setText("全部");

		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");//设置日期格式

		Date date2 = new Date();
		end = df.format(date2);
		// Seven days in milliseconds is 1000*60*60*24*7 = 604,800,000, which still fits in an int.
		date2.setTime(date2.getTime()-1000*60*60*24*7);
		start = df.format(date2);

		tvStartDate.setText(start);
		tvEndDate.setText(end);

		Calendar c = Calendar.getInstance();
		Date date;
		try
		{
			// The formatted strings are parsed back to seed the picker fields; getYear counts from
			// 1900, hence +1900. On a parse failure today's date is used.
			date = df.parse(start);
			startYear = date.getYear()+1900;
			startMonth = date.getMonth();
			startDay = date.getDate();
		}
		catch (ParseException e)
		{
			e.printStackTrace();
			startYear = c.get(Calendar.YEAR);
			startMonth = c.get(Calendar.MONTH);
			startDay = c.get(Calendar.DAY_OF_MONTH);
		}
		try
		{
			date = df.parse(end);
			endYear = date.getYear()+1900;
			endMonth = date.getMonth();
			endDay = date.getDate();
		}
		catch (ParseException e)
		{
			e.printStackTrace();
			endYear = c.get(Calendar.YEAR);
			endMonth = c.get(Calendar.MONTH);
			endDay = c.get(Calendar.DAY_OF_MONTH);
		}
	}

	private void initListView()
	{
		lvList = (ListView) findViewById(R.id.lvList);

		adpObjectList = new AdpObjectList(this, arrObjectItems);
		lvList.setAdapter(adpObjectList);
		lvList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				// Rows are cast to TradeLogItem, and the row's logId is passed to the detail
				// screen as "logIdx".
				if (position >= 0 && position < arrObjectItems.size()) {
					TradeLogItem item = (TradeLogItem) arrObjectItems.get(position);
					Intent it = new Intent(mContext,tradeDetailActivity.class);
					it.putExtra("logIdx",item.logId);
					startActivity(it);
				}
			}
		});
		lvList.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView absListView, int scrollState) {

			}

			@Override
			public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				//滚动到接近底部时加载下一页数据
				if (totalItemCount > 0 && (firstVisibleItem + visibleItemCount + 3) > totalItemCount && isMore) {
					// The thread flag allows only one request at a time. page_no is advanced
					// before sending, and a failed request takes it back.
					if (getThread_flag() == false) {
						setThread_flag(true);
						// The page sent matches the page the handler sees, so a successful reply
						// appends instead of replacing.
						page_no++;
						MyHttpConnection con = new MyHttpConnection();
						RequestParams params = new RequestParams();
						params.put("startDate", start);
						params.put("endDate", end);
						params.put("pageNum", Integer.toString(page_no));
						params.put("type", logType);
						if (call_type == CALL_MEMBER) {
							params.put("guestId", memberId);
							params.put("groupId", groupIdx);
						}
						else {
							params.put("guestId", myglobal.user.getUserIdx());
							params.put("groupId", groupIdx);
						}
						con.post(mContext, MyHttpConnection.getTransactionLogList, params, handler);
					}
				}
			}
		});
	}

	/**
	 * Always restarts at page 1 with the current filters; the reply replaces the whole list.
	 */
	private void getListData() {
		// While a request is in flight this only marks the reload, which runs when that reply comes.
		if (getThread_flag() == false) {
			setThread_flag(true);
			page_no = 1;
			MyHttpConnection con = new MyHttpConnection();
			RequestParams params = new RequestParams();
			params.put("startDate", start);
			params.put("endDate", end);
			params.put("pageNum", "1");
			params.put("type", logType);
			if (call_type == CALL_MEMBER) {
				params.put("guestId", memberId);
				params.put("groupId", groupIdx);
			}
			else {
				params.put("guestId", myglobal.user.getUserIdx());
				params.put("groupId", groupIdx);
			}
			con.post(mContext, MyHttpConnection.getTransactionLogList, params, handler);
			// Only first-page loads show progress; the handler hides it after every reply.
			showProgress();
		} else reloadPending = true;
	}



	@Override
	public void onClick(View v) {
		switch(v.getId())
		{
			case R.id.btnBack:
				//返回上一页
				finish();
				break;
			case R.id.btnStartDate:
				date_type = 0;
				// onCreateDialog runs only the first time for each id; later the same dialog is
				// shown again.
				showDialog(START_DATE_DIALOG_ID);
				break;
			case R.id.btnEndDate:
				date_type = 1;
				showDialog(END_DATE_DIALOG_ID);
				break;
			case R.id.btnType:
				showPopupMenu(v);
				break;
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		switch(id)
		{
			case START_DATE_DIALOG_ID:
				return new DatePickerDialog(this,
						mDateSetListener, startYear, startMonth, startDay);
			case END_DATE_DIALOG_ID:
				return new DatePickerDialog(this,
						mDateSetListener, endYear, endMonth, endDay);
		}
		return null;
	}

	/**
	 * Holds a row's three text views and is stored as the row's tag, so recycled rows skip
	 * findViewById.
	 */
	public class ViewHolder
	{
		TextView tvTitle = null;
		TextView tvContent = null;
		TextView tvDate = null;
	}

	public class AdpObjectList extends BaseAdapter
	{
		/**
		 * The same list object as arrObjectItems, so the handler's changes appear after
		 * notifyDataSetChanged.
		 */
		private ArrayList<?> arrListItem = null;

		public AdpObjectList(Context c,ArrayList<?> arrItem)
		{
			arrListItem = arrItem;
		}
		@Override
		public int getCount() {
			return arrListItem.size();
		}

		@Override
		public Object getItem(int pos) {
			return arrListItem.get(pos);
		}

		@Override
		public long getItemId(int pos) {
			return pos;
		}

		@Override
		public View getView(final int position, View view, ViewGroup p) {
			View v = view;
			ViewHolder viewHolder = null;
			if (v == null)
			{
				LayoutInflater vi = (LayoutInflater)
						mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				v = vi.inflate(R.layout.list_item_log, null);
				viewHolder = new ViewHolder();
				viewHolder.tvTitle = (TextView) v.findViewById(R.id.tvItemTitle);
				viewHolder.tvContent = (TextView) v.findViewById(R.id.tvItemContent);
				viewHolder.tvDate = (TextView) v.findViewById(R.id.tvItemDate);

				v.setTag(viewHolder);
			}
			else {
				viewHolder = (ViewHolder) v.getTag();
			}

			TradeLogItem item = (TradeLogItem) arrListItem.get(position);
			if (item != null)
			{
				viewHolder.tvTitle.setText(item.title);
				viewHolder.tvDate.setText(item.logDate);
				// A false state shows the amount in green with "+", a true state in gray with "-".
				if (item.getState() == false)
				{
					viewHolder.tvContent.setTextColor(Color.parseColor("#1aad19"));
					viewHolder.tvContent.setText("+"+item.money);
				}
				else
				{
					viewHolder.tvContent.setTextColor(Color.parseColor("#393a3f"));
					viewHolder.tvContent.setText("-"+item.money);
				}
			}
			return v;
		}
	}

	/**
	 * Creates the adapter only if it is missing, then redraws from arrObjectItems.
	 */
	private void updateAdapter()
	{
		if (adpObjectList == null)
		{
			adpObjectList = new AdpObjectList(this,arrObjectItems);
			lvList.setAdapter(adpObjectList);
		}
		adpObjectList.notifyDataSetChanged();
	}

	/**
	 * Takes JSON text with realMoney and frozenMoney fields; empty, null or unparsable text leaves
	 * both views as they were.
	 */
	private void setBaseParam(String totalZichanValue)
	{
		if (totalZichanValue == null || totalZichanValue.equals("")) return;
		JSONObject jsContentObj = null;
		try
		{
			jsContentObj = (JSONObject) JSONValue.parse(totalZichanValue);
		}
		catch(Exception e) {}

		if (jsContentObj != null)
		{
			String str = MyUtil.getStrFromObj(jsContentObj.get("realMoney"));
			tvTotalZichan.setText("" + MyUtil.getFloatString0N(str, 2));
			str = MyUtil.getStrFromObj(jsContentObj.get("frozenMoney"));
			tvLockJifen.setText("" + MyUtil.getFloatString0N(str, 2));
		}
	}

	public Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			// All reply fields come from the message's bundle; "extraArrList" holds the page's
			// items.
			int type = msg.getData().getInt("type");
			int state = msg.getData().getInt("state");
			String extraInfo = msg.getData().getString("extraInfo");
			String extraInfo2 = msg.getData().getString("extraInfo2");
			ArrayList<ParceableObject> arrExtraList = msg.getData().getParcelableArrayList("extraArrList");

			hideProgress();
			// The flag is cleared first so that a queued getListData below can send.
			setThread_flag(false);
			// A queued reload throws this reply away, since it was fetched with the old filters.
			if (reloadPending) { reloadPending = false; getListData(); return; }
			// Taking page_no back after a failure makes the next scroll ask for the same page;
			// page 1 is never taken below 1.
			if (state != MyHttpConnection.NET_RESULT_OK && page_no > 1) page_no--; // the failed page is asked for again

			// When CheckHttpReturn returns false, the handler stops without touching the list.
			if (CheckHttpReturn(mContext, state) == false) {
				return;
			}

			switch (type) {
				// getTransactionLogList is the request code passed to con.post for the log list.
				case MyHttpConnection.getTransactionLogList:
					if (state == MyHttpConnection.NET_RESULT_OK) {
						if (arrObjectItems == null) arrObjectItems = new ArrayList<Object>();
						// A first page replaces the rows and also refreshes the type list, the
						// cumulative total from extraInfo2 and the balances from extraInfo.
						if(page_no == 1)
						{
							arrObjectItems.clear();
							arrTypeItems.clear();
							arrTypeItems.addAll(myglobal.arrayLogType);
							tvTotalLeiji.setText("" + MyUtil.getFloatString0N(extraInfo2,2));
							setBaseParam(extraInfo);
						}
						arrObjectItems.addAll(arrExtraList);
						// A full page of 20 keeps paging on; any shorter page stops it.
						isMore = (arrExtraList.size() == 20)?true:false;
						updateAdapter();
						// Cleared only after addAll has copied its items into arrObjectItems.
						arrExtraList.clear();
					}
					break;
			}
		}
	};

	/**
	 * Each popup item carries "name-id"; the first entry, "全部- ", splits into "全部" and a single
	 * space, which becomes logType.
	 */
	private void showPopupMenu(View v)
	{
		ArrayList<PopUpItem> arrItems = new ArrayList<PopUpItem>();
		int i;

		arrItems.add(new PopUpItem("  全部 ",0,"全部- "));
		for(i=0; i<arrTypeItems.size(); i++)
			arrItems.add(new PopUpItem("  "+arrTypeItems.get(i).typeName+" ",0,arrTypeItems.get(i).typeName+"-"+arrTypeItems.get(i).typeId));

		MyPopUpWindow popup = new MyPopUpWindow(mContext,
				LayoutInflater.from(mContext).inflate(R.layout.lyt_popup_main, null),
				(byte) 7,arrItems,
				new MyPopUpWindow.OnPopupLtn() {
					@Override
					public void onSelPopItem(String str, byte popTag) {
						// A string without "-" yields one part and is ignored, so the filter and
						// list stay as they were.
						String[] item = str.split("-");
						if (item.length >= 2)
						{
							tvTypeValue.setText(item[0]);
							logType = item[1];
							getListData();
						}
					}
				});
		popup.showAsDropDown(v,v.getWidth(),0,false);
	}

}

/*
 * Shows a paged list of money transaction records, either the user's own or another user's,
 * filtered by a start and end date and, for the own log, by a category picked from a popup.
 * onCreate reads the intent, sets the range to the last seven days, and getListData posts page 1.
 * Scrolling near the bottom posts the next page, and the shared handler fills arrObjectItems,
 * which the adapter reads by reference. A thread flag from the base activity keeps one request in
 * flight, page_no tells the handler whether to replace or append, and reloadPending holds a reload
 * asked for mid-request until that reply arrives.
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

import org.selrivo.base.MyBaseActivity;
import org.selrivo.base.MyHttpConnection;
import org.selrivo.items.LogTypeItem;
import org.selrivo.items.ParceableObject;
import org.selrivo.items.TradeLogItem;
import org.selrivo.widget.MyPopUpWindow;
import org.selrivo.widget.PopUpItem;

public class tradeMoneyLogActivity extends MyBaseActivity implements View.OnClickListener{
	
	public static int MONEY_TYPE_WO = 0;      // 查看“我的”明细
	public static int MONEY_TYPE_TA = 1;      // 查看“她的”明细
	
	
	TextView tvStartDate;                     // 起始日期
	TextView tvEndDate;                       // 结束日期
	TextView tvTypeName;                      //分类名称
	TextView tvTypeValue;                     //分类值
	
	
	private int startYear;                    // 起始年
	private int startMonth;                   // 起始月
	private int startDay;                     // 起始日
	private int endYear;                      // 结束年
	private int endMonth;                     // 结束月
	private int endDay;                       // 结束日
	
	Dialog    dialog;
	
	private String start;                     // 开始时间
	private String end;                       // 结束时间
	private int call_type;                    // 呼叫类型 0：我的， 1：他的
	
	private String rcUserId;					// 她的rongcloudUserId
	private String rcUserName;                  // 她的rongcloudNickName
	
	/**
	 * Sent as the type parameter only for the own log; onCreate starts it empty and the popup
	 * later sets it to the part of the chosen tag after the dash.
	 */
	private String logType;                   // 流水分类
	
	private int date_type;                    // 日期类型 0：起始日期， 1：结束日期
	
	/**
	 * Ids passed to showDialog; onCreateDialog uses them to pick which stored date seeds the
	 * picker.
	 */
	static final int START_DATE_DIALOG_ID = 0;
    static final int END_DATE_DIALOG_ID = 1;
	
	
	
	/**
	 * Set from each reply's page size; while false, the scroll listener stops asking for pages
	 * until a later reply sets it again.
	 */
	private boolean isMore = true;            // 列表中是否还有数据加载

	AdpObjectList adpObjectList = null;       //列表适配器
	ListView lvList = null;                   //列表
	/**
	 * Page last requested; the handler treats 1 as replace and anything higher as append, and
	 * steps it back after a failed page.
	 */
	int page_no = 1;                          // 翻页
	private boolean reloadPending = false;    // a reload asked for while a request ran
	/**
	 * The adapter holds this same list, so it is cleared and refilled in place rather than
	 * reassigned.
	 */
	ArrayList<Object> arrObjectItems  = new ArrayList<Object>();
    /**
     * Categories for the popup, copied from a global list each time page 1 of the own log loads.
     */
    ArrayList<LogTypeItem> arrTypeItems = new ArrayList<LogTypeItem>();
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.trade_money_log_activity);
		
		rcUserId = this.getIntent().getStringExtra("rcUserId");
		rcUserName = this.getIntent().getStringExtra("rcUserName");
		// A missing extra falls back to the own log.
		call_type = this.getIntent().getIntExtra("call_type", MONEY_TYPE_WO);
		logType = "";
		
		// initView must come first: it sets start and end, which every request sends, and
		// initListView must exist before the reply reaches the adapter.
		initView();
		initListView();
		
		getListData();
	}
	
	private void initView() {
		RelativeLayout btnBack = (RelativeLayout) findViewById(R.id.btnBack);
		btnBack.setOnClickListener(this);
		
		TextView tvTitle = (TextView) findViewById(R.id.tvTitle);
		
		findViewById(R.id.btnStartDate).setOnClickListener(this);
		findViewById(R.id.btnEndDate).setOnClickListener(this);
		findViewById(R.id.btnType).setOnClickListener(this);
		
		
		tvStartDate = (TextView) findViewById(R.id.tvStartDate);
		tvEndDate = (TextView) findViewById(R.id.tvEndDate);
		 
		tvTypeName = (TextView) findViewById(R.id.tvTypeName);
        tvTypeValue = (TextView) findViewById(R.id.tvTypeValue);
		
		if(call_type == MONEY_TYPE_WO){
			 tvTitle.setText("我的明细");
			 tvTypeName.setText("选择分类");
			 tvTypeValue.setText("全部");
		
		}else{
			 tvTitle.setText("由"+rcUserName+"的流水明细");
			 tvTypeName.setText("累计");
			 tvTypeValue.setText("0");
		}
		
		SimpleDateFormat  sdf = new SimpleDateFormat ("yyyy-MM-dd"); 
		
		// 结束时间的初始值
		Date end_date= new Date();
		end = sdf.format(end_date);
		
		// 开始时间的初始值（七天前）
		Date start_date = new Date();
		// 604800000 ms is 7 × 24 × 3600 × 1000, so the start is exactly seven days before now.
		start_date.setTime(end_date.getTime()-604800000L);
		start = sdf.format(start_date);
		
		tvStartDate.setText(start);
		tvEndDate.setText(end);
		
		Calendar c = Calendar.getInstance();  
		Date date = null;
		// The strings are parsed back to seed the picker fields; Date months are 0-based like
		// DatePicker's, and getYear counts from 1900, so a year of 124 becomes 2024.
		try{
		 date = sdf.parse(start);
		 startYear = date.getYear()+1900;
		 startMonth= date.getMonth();
		 startDay = date.getDate();
		}catch(ParseException e){
	    	e.printStackTrace();
	    	startYear = c.get(Calendar.YEAR);
			startMonth = c.get(Calendar.MONTH);
			startDay = c.get(Calendar.DAY_OF_MONTH);
	    }
		
		
		try{
			 date = sdf.parse(end);
			 endYear = date.getYear()+1900;
			 endMonth= date.getMonth();
			 endDay = date.getDate();
			}catch(ParseException e){
		    	e.printStackTrace();
		    	endYear = c.get(Calendar.YEAR);
		    	endMonth = c.get(Calendar.MONTH);
		    	endDay = c.get(Calendar.DAY_OF_MONTH);
		    }
		
	}
	
	private void initListView() {
		lvList = (ListView) findViewById(R.id.lvList);
		adpObjectList = new AdpObjectList(this, arrObjectItems);
		lvList.setAdapter(adpObjectList);
		
		// 短击事件
		lvList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) 
			    {
					// Guards against positions outside the list, such as header or footer rows.
					if(position < 0 || position >= arrObjectItems.size())return ;
					
					// Each list entry is cast to TradeLogItem, and its logId is passed to the
					// detail screen.
					TradeLogItem logitem = (TradeLogItem) arrObjectItems.get(position);
					if(call_type == MONEY_TYPE_WO){
						Intent it = new Intent(mContext,tradeDetailActivity.class);
						it.putExtra("logIdx", logitem.logId);
						startActivity(it);
						
					}else{
						Intent it = new Intent(mContext,tradeDetailActivity.class);
						it.putExtra("logIdx", logitem.logId);
						startActivity(it);
					}
					
					
			    }
			});
		
		// 滚动到底部附近时加载下一页
		lvList.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) 
			{
				
				// Loads when within three rows of the end: with 20 rows, first visible 10 and 8
				// visible, 10 + 8 + 3 = 21 > 20 fires page 2; the flag blocks repeats until the
				// reply.
				if(totalItemCount > 0 && (firstVisibleItem+visibleItemCount+3)>totalItemCount && isMore && !getThread_flag())
				{
					setThread_flag(true);
					// The page number is raised before sending, and the handler lowers it again if
					// this request fails.
					page_no++;
					
					 MyHttpConnection con = new MyHttpConnection();
					 RequestParams params = new RequestParams();
				     params.put("startDate", start);
				     params.put("endDate", end);
				     params.put("pageNum", Integer.toString(page_no));
				     
				     // getTransactionLogList carries the type filter for the own log, and
				     // getRcUserTransLogList carries rcUserId for the other user's log.
				     if(call_type == MONEY_TYPE_WO)
					 {
				         params.put("type", logType);
				         con.post(mContext, MyHttpConnection.getTransactionLogList, params, handler);
					 }else{
						
					     params.put("rcUserId", rcUserId);
					     con.post(mContext, MyHttpConnection.getRcUserTransLogList, params, handler);
					 }
					
				}
			}

		});
		
	}
	
	// 获取列表信息
	private void getListData() 
	{
		 // If a request is already running, this call marks the reload, which runs when that reply
		 // comes. Otherwise page_no is reset to 1, so the handler replaces the list instead of
		 // appending to it.
		 if(!getThread_flag())
			{
		        setThread_flag(true);
		        page_no = 1;
		        
				MyHttpConnection con = new MyHttpConnection();
				RequestParams params = new RequestParams();
			    params.put("startDate", start);
			    params.put("endDate", end);
			    params.put("pageNum", "1");
			    
			    if(call_type == MONEY_TYPE_WO)
				{
			       params.put("type", logType);
			       con.post(mContext, MyHttpConnection.getTransactionLogList, params, handler);
				}else{
			     
			      params.put("rcUserId", rcUserId);
				  con.post(mContext, MyHttpConnection.getRcUserTransLogList, params, handler);
				}
			    
			    // Only full reloads show progress; next-page loads run silently, though every
			    // reply hides it.
			    showProgress();
		     } else reloadPending = true;
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId())
		{
		case R.id.btnBack:
			this.finish();
			break;
			
		case R.id.btnStartDate:
			 // date_type tells the shared date listener which end of the range the picked date
			 // replaces.
			 date_type = 0;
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
	
	
	// the callback received when the user "sets" the date in the dialog
	private DatePickerDialog.OnDateSetListener mDateSetListener =
	    new DatePickerDialog.OnDateSetListener() {
	        @Override
	        public void onDateSet(DatePicker view, int year, 
	                              int monthOfYear, int dayOfMonth) {
	        	// DatePicker months are 0-based, so picking 3 May 2024 gives monthOfYear 4 and the
	        	// text "2024-05-03".
	        	String date = String.format("%04d-%02d-%02d", year,monthOfYear+1,dayOfMonth);
	            
	            // The new date is checked against the stored other end; both are rebuilt as Date
	            // objects from the stored fields so they can be compared.
	            if(date_type == 1)
	            {
	            	Date startDate = new Date();
	            	startDate.setDate(1); // no day past the month's end while the month changes
	            	startDate.setYear(startYear);
	            	startDate.setMonth(startMonth);
	            	startDate.setDate(startDay);
	            	
	            	Date endDate = new Date();
	            	endDate.setDate(1);
	            	endDate.setYear(year);
	            	endDate.setMonth(monthOfYear);
	            	endDate.setDate(dayOfMonth);
	            	
	            	// If the end does not come after the start, a toast is shown and the stored
	            	// date, label and list stay unchanged.
	            	if(endDate.getTime() <= startDate.getTime())
	            	{
	            		Toast.makeText(tradeMoneyLogActivity.this, "你输入的日期是错误的。", Toast.LENGTH_SHORT).show();
	            		return;
	            	}
	            	
	            	endYear = year;
	            	endMonth = monthOfYear;
	            	endDay = dayOfMonth;
	                 tvEndDate.setText(date);
	            }else{
	            	Date startDate = new Date();
	            	startDate.setDate(1); // no day past the month's end while the month changes
	            	startDate.setYear(year);
	            	startDate.setMonth(monthOfYear);
	            	startDate.setDate(dayOfMonth);
	            	
	            	Date endDate = new Date();
	            	endDate.setDate(1);
	            	endDate.setYear(endYear);
	            	endDate.setMonth(endMonth);
	            	endDate.setDate(endDay);
	            	if(endDate.getTime() <= startDate.getTime())
	            	{
	            		Toast.makeText(tradeMoneyLogActivity.this, "你输入的日期是错误的。", Toast.LENGTH_SHORT).show();
	            		return;
	            	}
	            	
	            	startYear = year;
	            	startMonth = monthOfYear;
	            	startDay = dayOfMonth;
	            	 tvStartDate.setText(date);
	            }
	            
	            // Both strings are rebuilt from the stored fields so the request always sends the
	            // current pair.
	            start = String.format("%04d-%02d-%02d", startYear,startMonth+1,startDay);
	            end = String.format("%04d-%02d-%02d", endYear,endMonth+1,endDay);
	            // Reloads page 1 now, or, if a request is running, once its reply is handled.
	            getListData();
	        }
	    };
	
	    /**
	     * Builds the picker for the id given to showDialog, seeded from the stored year, 0-based
	     * month and day.
	     */
	    @Override
        protected Dialog onCreateDialog(int id) {
            DatePickerDialog dialog;
            switch (id) {
                case START_DATE_DIALOG_ID:
                    dialog = new DatePickerDialog(this, 
                                mDateSetListener, 
                                startYear, startMonth, startDay);
                    break;
                case END_DATE_DIALOG_ID:
                    dialog = new DatePickerDialog(this, 
                            mDateSetListener, 
                            endYear, endMonth, endDay);
                     break;
                default:
                    dialog = null;
                    break;
            }
            
            return dialog;
        }
	
	    // 列表项视图缓存
  	public class ViewHolder{
  		public TextView tvTitle = null;            //标题
  		public TextView tvContent = null;          //内容
  		public TextView tvDate = null;             //日期时间
  	}
  	
  	public class AdpObjectList extends BaseAdapter 
	{
  		/**
  		 * Holds the activity's list itself, so notifyDataSetChanged reflects any changes made to
  		 * it.
  		 */
  		private ArrayList<?> arrListItem = null;
  		
  		public AdpObjectList(Context context, ArrayList<?> arrItem)
		{
			arrListItem = arrItem;	
		}
  		
  		public int getCount() {
			return arrListItem.size();
		}

		public Object getItem(int position) {
			return arrListItem.get(position);
		}

		/**
		 * Rows have no stable id, so the position serves as one.
		 */
		public long getItemId(int position) {
			return position;
		}
		
		public View getView(int position, View convertView, ViewGroup parent) 
		{
			ViewHolder viewHolder;
			
			// A recycled row reuses the holder kept in its tag, which avoids repeated findViewById
			// calls.
			if (convertView == null) {
				LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = inflater.inflate(R.layout.list_item_log, null);
				
		        viewHolder = new ViewHolder();
		        viewHolder.tvTitle = (TextView) convertView.findViewById(R.id.tvItemTitle);
		        viewHolder.tvContent = (TextView) convertView.findViewById(R.id.tvItemContent);
		        viewHolder.tvDate = (TextView) convertView.findViewById(R.id.tvItemDate);
		        
		        convertView.setTag(viewHolder);
		    } else {
		        viewHolder = (ViewHolder) convertView.getTag();
		    }
			
			// Each entry is cast to TradeLogItem; a null entry leaves the recycled row's old text
			// in place.
			TradeLogItem item = (TradeLogItem)arrListItem.get(position);
			if(item != null)
			{
				 viewHolder.tvTitle.setText(item.title);
				 viewHolder.tvDate.setText(item.logDate);
				 // A false state shows the amount with "+" in one color and a true state with "-"
				 // in another, so money 50 reads "+50" or "-50".
				 if(!item.getState()){
					 viewHolder.tvContent.setTextColor(Color.parseColor("#1aad19"));
					 viewHolder.tvContent.setText("+"+item.money);
				 }else{
					 viewHolder.tvContent.setTextColor(Color.parseColor("#393a3f"));
					 viewHolder.tvContent.setText("-"+item.money);
					 
				 }
			}
			
			
			return convertView;
		}

  	}
  
  	// 取数据处理消息
  	public Handler handler = new Handler()
    {
		@Override
		public void handleMessage(Message msg) {
			// The reply arrives as a Bundle: the request type, the network state, an extra string
			// and the parsed rows.
			int type = msg.getData().getInt("type");
			int state = msg.getData().getInt("state");
			msg.getData().getString("content");
			String extraInfo = msg.getData().getString("extraInfo");
			ArrayList<ParceableObject> arrExtraList = msg.getData().getParcelableArrayList("extraArrList");
		 
		 	// Progress and the flag are cleared on every reply, success or not, so the next
		 	// request can start.
		 	hideProgress();
		 	setThread_flag(false);
		 	// A reload requested mid-flight wins: this reply is dropped because its filters are
		 	// old, and getListData sends a fresh page 1.
		 	if (reloadPending) { reloadPending = false; getListData(); return; }
		 	// Example: if page 3 fails, page_no falls back to 2, so the next scroll asks for page
		 	// 3 again.
		 	if (state != MyHttpConnection.NET_RESULT_OK && page_no > 1) page_no--; // the failed page is asked for again
		 	
		 	// CheckHttpReturn returning false ends handling here.
		 	if (!CheckHttpReturn(mContext, state))return ;
				
		 	switch (type) {
			 	case	 MyHttpConnection.getTransactionLogList: 
			 	case	 MyHttpConnection.getRcUserTransLogList: 
			 		if(state == MyHttpConnection.NET_RESULT_OK) //查找成功
			 		 {
			 			if(arrObjectItems == null)arrObjectItems = new ArrayList<Object>();
			 			// Page 1 means a fresh query, so the old rows are cleared before the new
			 			// ones are added.
			 			if(page_no == 1)
			 			{
			 				arrObjectItems.clear();
			 			    
			 				if(call_type == MONEY_TYPE_WO)
			 				{
			 					
				 				arrTypeItems.clear();
				 				arrTypeItems.addAll(myglobal.arrayLogType);
			 				}else{
			 					// For the other user's log, extraInfo goes into the value label
			 					// that initView set up under the "累计" caption.
			 					tvTypeValue.setText(extraInfo);
			 				}
			 				
			 			}
			 			arrObjectItems.addAll(arrExtraList);
			 			// A full page of 20 means more may follow; fewer stops paging, and if the
			 			// last page holds exactly 20, one further empty reply stops it.
			 			isMore = (arrExtraList.size() == 20);
			 			
			 			updateAdapter();
						
			 			// Rows were already copied into arrObjectItems, so clearing this reply
			 			// list leaves the displayed rows intact.
			 			arrExtraList.clear();
			 		 }
			 	
		}
		}
    };
    
 
    /**
     * Creates the adapter if it is missing, then redraws the list from arrObjectItems.
     */
    private void updateAdapter()
    {
    	if(adpObjectList == null){
    		adpObjectList = new AdpObjectList(this, arrObjectItems);
    		lvList.setAdapter(adpObjectList);
    	}
    	adpObjectList.notifyDataSetChanged();
    }
  
  	
  private void  showPopupMenu(View v)
   {
	  // The first entry always selects every category; the rest come from arrTypeItems, which
	  // stays empty until page 1 of the own log has loaded.
	  ArrayList<PopUpItem> arrItems = new ArrayList<PopUpItem>();
	  
	  PopUpItem tempitem = null;
	  tempitem = new PopUpItem("  全部 ", 0, "全部- ");
      arrItems.add(tempitem);
   	  for(int i=0; i<arrTypeItems.size();i++)
   	  {
   		  // Each tag is built as "name-id" so the popup callback can split it back into a label
   		  // and a filter value.
   		  tempitem = new PopUpItem("  "+arrTypeItems.get(i).typeName+" ", 0, arrTypeItems.get(i).typeName+"-"+arrTypeItems.get(i).typeId);
   		  arrItems.add(tempitem);
   	  }
   	 
 	  MyPopUpWindow popup = new MyPopUpWindow (mContext, LayoutInflater.from(mContext).inflate(R.layout.lyt_popup_main, null), 
 			  (byte) 7, arrItems, new MyPopUpWindow.OnPopupLtn()
 			                          {
 		                                 @Override
 		  							     public void onSelPopItem(String tag, byte popUpType)
 		  							     {
 		                                      // tag 格式：分类名-分类ID
 		                                      String item[] = tag.split("-");
 		                                      // A tag without a dash is ignored.
 		                                      if(item.length < 2)return ;
 		                                      
 		                                      tvTypeValue.setText(item[0]);
 		                                      // The category id becomes the request filter, and
 		                                      // the list reloads from page 1.
 		                                      logType = item[1];
 		                                      getListData();
 		                                 
 		  							     }
                                  });
 		
 		 // The popup drops down shifted right by the button's width.
 		 popup.showAsDropDown(v, v.getWidth(), 0, false);
   }
}

/*
 * Shows the user's withdrawal records in a paged list that supports pull-to-refresh and loading
 * more on scroll. getListData posts the current page_no, and the handler either replaces the list
 * (page 1) or appends to it. Both the adapter and the handler use the same arrObjectItems list, so
 * notifyDataSetChanged is enough to redraw. A shared thread flag keeps at most one page request in
 * flight. Tapping a row opens tixianDetailActivity with that TixianItem.
 */
package com.star.weiyoushejiao;

import android.annotation.SuppressLint;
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
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;

import java.util.ArrayList;

import org.selrivo.base.MyBaseActivity;
import org.selrivo.base.MyHttpConnection;
import org.selrivo.base.MyUtil;
import org.selrivo.items.ParceableObject;
import org.selrivo.items.TixianItem;

public class tixianListActivity extends MyBaseActivity implements View.OnClickListener
{
	/**
	 * Indexed by the server's txType minus 9, so codes 9, 10 and 11 map to indexes 0, 1 and 2;
	 * tixianAddModeActivity uses the same order for its spinner.
	 */
	public static String[] txTypeNames =new String[]{"银行卡","微信","支付宝"};
	/**
	 * Indexed directly by the numeric status; this list and tixianDetailActivity both read status
	 * codes 0 to 2 through it.
	 */
	public static String[] statusStrs =new String[]{"审核中","通过", "不通过"};
	
    ListView lvListView;

    AdpObjectList adpObjectList = null;
    ArrayList<Object> arrObjectItems = new ArrayList<Object>();

    /**
     * 1-based page number sent as pageNum; the value 1 also tells the handler to clear the list
     * before adding the reply.
     */
    private int page_no = 1;
    /**
     * Set from each reply's extraInfo; while it is false, scrolling asks for no further pages.
     */
    private boolean isMore = true;

    private SwipeRefreshLayout swipeRefreshLayout;

    private Runnable cancelRefresh = new Runnable()
    {
        public void run()
        {
            if (lvListView != null)
                swipeRefreshLayout.setRefreshing(false);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list_pull_to);

        InitView();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads from page 1 every time the screen returns to the foreground, for example after
        // coming back from the detail screen.
        page_no = 1;
        getListData();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
    
    private void InitView(){
        //获取页面头
        RelativeLayout btnBack = (RelativeLayout) findViewById(R.id.btnBack);
        btnBack.setOnClickListener(this);
        ((TextView)findViewById(R.id.tvTitle)).setText("提现记录");
        
        lvListView = (ListView) findViewById(R.id.lvList);
        adpObjectList = new AdpObjectList(this, arrObjectItems);
        lvListView.setAdapter(adpObjectList);

        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_layout);

        swipeRefreshLayout.setColorSchemeResources(R.color.holo_blue_bright, R.color.holo_green_light,
                R.color.holo_orange_light, R.color.holo_red_light);

        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener()
        {
            @Override
            public void onRefresh()
            {
                handler.postDelayed(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        handler.removeCallbacks(cancelRefresh);
                    }
                }, POST_DELAYED_TIME);
                // A pull resets to the first page, so the handler drops the old rows and shows the
                // fresh ones.
                page_no = 1;
                getListData();
            }
        });

        lvListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id)
            {
                // Guards against a click position outside the current list, for instance when the
                // list has just been cleared for a reload.
                if (position < 0 || position >= arrObjectItems.size())
                    return;
                TixianItem item = (TixianItem) arrObjectItems.get(position);
                if (item != null)
                {
        	        Intent it = new Intent(mContext, tixianDetailActivity.class);
        	        it.putExtra("info", item);
        	        startActivity(it);
                }
            }
        });

        lvListView.setOnScrollListener(new AbsListView.OnScrollListener()
                {
                    public void onScrollStateChanged(AbsListView view, int scrollState) {

                    }

                    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                        // Asks for the next page once the visible window is within three rows of
                        // the end. For example, with 20 rows loaded, first visible 10 and 8
                        // visible, 10+8+3 = 21 > 20 triggers a load. The thread flag stops
                        // repeated scroll events from sending the same page twice.
                        if ((firstVisibleItem + visibleItemCount + 3) > totalItemCount && totalItemCount > 0
                                && isMore && !getThread_flag())
                        {
                            page_no += 1;
                            getListData();
                        }
                    }
                }
                );
    }

    @SuppressWarnings("unchecked")
	@SuppressLint("HandlerLeak")
	public Handler handler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            int type = msg.getData().getInt("type");
            int state = msg.getData().getInt("state");
            String extraInfo = msg.getData().getString("extraInfo");
            ArrayList<ParceableObject> arrExtraList = msg.getData()
                    .getParcelableArrayList("extraArrList");
            hideProgress();

            // Cleared for every reply, so a failed request does not stop later loads.
            setThread_flag(false);
            swipeRefreshLayout.setRefreshing(false);
            // Undoing the increment from onScroll means the next scroll sends the same page number
            // again. Page 1 is never decremented.
            if (state != MyHttpConnection.NET_RESULT_OK && page_no > 1) page_no--; // the failed page is asked for again

            if (CheckHttpReturn(mContext, state))
            {
                switch (type)
                {
                    case MyHttpConnection.getTixianList:

                        if (arrObjectItems == null)
                            arrObjectItems = new ArrayList<Object>();
                        // page_no is read when the reply arrives, so a reply for page 1 (from a
                        // resume or a pull) replaces the rows instead of appending to them.
                        if (page_no == 1)
                        {
                            arrObjectItems.clear();
                        }

                        arrObjectItems.addAll(arrExtraList);
                        // Only the string "1" means more pages exist; any other value, including
                        // null, ends paging.
                        isMore = "1".equals(extraInfo);

                        refreshAdapter();// 更新列表显示

                        // addAll has already copied the references into arrObjectItems, so
                        // emptying the message's list leaves the shown rows intact.
                        arrExtraList.clear();
                    break;
                }
            }
            
        }
    };

    private void getListData()
    {
        // getListData shares the thread flag with onScroll, so a call made while a request is
        // running does nothing, even a page-1 reload.
        if (!getThread_flag())
        {
            setThread_flag(true);
            MyHttpConnection con = new MyHttpConnection();
            RequestParams param = new RequestParams();
            param.put("pageNum", Integer.toString(page_no));
            con.post(mContext, MyHttpConnection.getTixianList, param, handler);
        }
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId()) {
        case R.id.btnBack:
        	finish();
            break;
        default:
            break;
        }
    }

    private void refreshAdapter()
    {
        if (adpObjectList == null)
            adpObjectList = new AdpObjectList(this, arrObjectItems);
        adpObjectList.notifyDataSetChanged();
    }

    public class AdpObjectList extends BaseAdapter
    {

        /**
         * Holds the same list object as arrObjectItems rather than a copy, so changes made in the
         * handler show after notifyDataSetChanged.
         */
        private ArrayList<?> arrListItem = null;

        public AdpObjectList(Context context, ArrayList<?> arrItem)
        {
            arrListItem = arrItem;
        }

        public int getCount()
        {
            return arrListItem.size();
        }

        public Object getItem(int position)
        {
            return arrListItem.get(position);
        }

        public long getItemId(int position)
        {
            // The row position is used as the id, so ids shift when the list is reloaded.
            return position;
        }

        public View getView(int position, View convertView, ViewGroup parent)
        {
            View v = convertView;
            ViewHolder viewHolder;
            if (v == null)
            {
                LayoutInflater li = (LayoutInflater) mContext
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                // A new row is inflated only when there is no recycled view to reuse; recycled
                // rows get their TextViews back from the ViewHolder stored as the tag, which
                // avoids calling findViewById again.
                v = li.inflate(R.layout.list_item_tixian, null);
                viewHolder = new ViewHolder();
                viewHolder.tvItemTitle = (TextView) v
                        .findViewById(R.id.tvItemTitle);
                viewHolder.tvItemMoney = (TextView) v
                        .findViewById(R.id.tvItemMoney);
                viewHolder.tvItemDate = (TextView) v
                        .findViewById(R.id.tvItemDate);
                viewHolder.tvItemStatus = (TextView) v
                        .findViewById(R.id.tvItemStatus);
                v.setTag(viewHolder);
            } else
                viewHolder = (ViewHolder) v.getTag();

            TixianItem item = (TixianItem) arrListItem.get(position);
            if (item != null)
            {
            	// A txType of "10" gives index 1, so the title reads "微信提现".
            	viewHolder.tvItemTitle.setText(txTypeNames[MyUtil.getIntFromString(item.txType)-9] + "提现");
            	viewHolder.tvItemMoney.setText("+" + item.money);
            	// Records with status "0" have no response yet, so they show the request date; all
            	// other statuses show the response date.
            	if("0".equals(item.status)){
            		viewHolder.tvItemDate.setText(item.reqDate);
            	}else{
            		viewHolder.tvItemDate.setText(item.resDate);
            	}
            	viewHolder.tvItemStatus.setText(statusStrs[MyUtil.getIntFromString(item.status)]);
            }
            return v;
        }
    }

    public class ViewHolder
    {
        TextView tvItemTitle;
        TextView tvItemMoney;
        TextView tvItemDate;
        TextView tvItemStatus;
    }

}

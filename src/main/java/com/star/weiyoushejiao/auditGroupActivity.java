package com.star.weiyoushejiao;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;

import java.util.ArrayList;

import org.selrivo.base.MyBaseActivity;
import org.selrivo.base.MyHttpConnection;
import org.selrivo.base.MyUtil;
import org.selrivo.imageview.ImageLoaderUtil;
import org.selrivo.items.GroupItem;
import org.selrivo.items.ParceableObject;

public class auditGroupActivity extends MyBaseActivity implements View.OnClickListener {
    AdpObjectList adpObjectList = null;
    ListView lvListView;
    ArrayList<Object> arrObjectItems = new ArrayList<Object>();
    private int page_no = 1;
    private boolean isMore = true;
    private SwipeRefreshLayout swipeRefreshLayout; // 실시간 갱신

    private int dlgState;
    private boolean refresh_start=false;

    private MyBroadcastReceiver myReceiver;

    private Runnable cancelRefresh = new Runnable() { // 새로고침 표시 중지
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

        IntentFilter myIntentFilter = new IntentFilter();
        myIntentFilter.addAction(MyHttpConnection.RefreshMyMessageZxsh);
        myReceiver = new MyBroadcastReceiver();
        LocalBroadcastManager.getInstance(mContext).registerReceiver(myReceiver, myIntentFilter);

        InitView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        getListData();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(mContext).unregisterReceiver(myReceiver);
    }

    // 화면을 초기화
    private void InitView() {
        findViewById(R.id.btnBack).setOnClickListener(this);
        ((TextView)findViewById(R.id.tvTitle)).setText("我的群组");

        findViewById(R.id.etSearch).setVisibility(View.GONE);

        lvListView = (ListView) this.findViewById(R.id.lvList);
        adpObjectList = new AdpObjectList(this, arrObjectItems);
        lvListView.setAdapter(adpObjectList);

        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_layout);
        swipeRefreshLayout.setColorSchemeResources(R.color.holo_blue_bright, R.color.holo_green_light,
                R.color.holo_orange_light, R.color.holo_red_light);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() { //실시간 자신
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

        // 리스트 아이템 클릭
        lvListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                if(position>0-1&&position<=arrObjectItems.size()-1){
                    GroupItem tribe = (GroupItem) arrObjectItems.get(position);
                    if (tribe != null){
                        Intent intent = new Intent(mContext, xinqunListActivity.class);
                        intent.putExtra("groupIdx", "" + tribe.groupIdx);
                        startActivity(intent);


                        int intZxshTotalCnt = MyUtil.getIntPreferences(mContext, "zxsh_total_cnt"  + myglobal.user.getUserIdx());
                        int intZxshCnt = MyUtil.getIntPreferences(mContext, MyUtil.getStrFromObj(tribe.groupCode) + myglobal.user.getUserIdx());

                        intZxshTotalCnt = (intZxshTotalCnt - intZxshCnt) > 0 ? (intZxshTotalCnt - intZxshCnt) : 0;
                        MyUtil.putIntPreferences(mContext, "zxsh_total_cnt"  + myglobal.user.getUserIdx(), intZxshTotalCnt);
                        MyUtil.putIntPreferences(mContext, MyUtil.getStrFromObj(tribe.groupCode) + myglobal.user.getUserIdx(), 0);
                    }
                }

            }
        });

        lvListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                if ((firstVisibleItem + visibleItemCount + 3 > totalItemCount)
                        && (totalItemCount > 0) && (isMore) && (!getThread_flag())) {
                    setThread_flag(true);
                    page_no++;
                    MyHttpConnection con = new MyHttpConnection();
                    RequestParams param = new RequestParams();
                    param.put("pageNum", Integer.toString(page_no));
                    con.post(mContext, MyHttpConnection.getZxshGroupList, param, handler);
                }
            }
        });
    }



    private void getListData(){
        if(!getThread_flag()){
            setThread_flag(true);
            page_no = 1;

            isMore = true;
            refresh_start=true;

            MyHttpConnection con = new MyHttpConnection();
            RequestParams param = new RequestParams();
            param.put("pageNum", "1");
            con.post(mContext, MyHttpConnection.getZxshGroupList, param, handler);
        }

    }
    public Handler  handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            int type = msg.getData().getInt("type");
            int state = msg.getData().getInt("state");
            msg.getData().getString("extraInfo");
            ArrayList<ParceableObject> arrExtraList = msg.getData().getParcelableArrayList("extraArrList");

            hideProgress();
            setThread_flag(false);

            swipeRefreshLayout.setRefreshing(false);
            if(state != MyHttpConnection.NET_RESULT_OK && page_no > 1) page_no--; // the failed page is asked for again

            if(!CheckHttpReturn(mContext, state)) return;

            switch (type) {
                case MyHttpConnection.getZxshGroupList:
                    if(state==MyHttpConnection.NET_RESULT_OK){
                        if(arrObjectItems == null)
                            arrObjectItems = new ArrayList<Object>();
                        if(page_no==1)arrObjectItems.clear();
                        arrObjectItems.addAll(arrExtraList);
                        if(arrExtraList.size() < 20){
                            isMore = false;
                        }else{
                            isMore = true;
                        }

                        refreshAdapter();
                        arrExtraList.clear();

                    }
                    break;
            }
        }
    };


    //버튼 클릭
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnBack:
                finish();
                break;
        }
    }

    public class ViewHolder {
        ImageView ivPhoto = null;
        TextView tvTitle  = null;
        TextView tvContent= null;

        // 新消息条数
        TextView unreadmsg= null;

    }
    public class AdpObjectList extends BaseAdapter {
        private ArrayList<?> arrListItem = null;
        public AdpObjectList(Context c, ArrayList<?> arrItem) {
            arrListItem = arrItem;
        }
        public int getCount() {
            return arrListItem.size();
        }
        @Override
        public Object getItem(int position) {
            return arrListItem.get(position);
        }

        public long getItemId(int position) {
            return position;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            View v = convertView;
            ViewHolder viewHolder;
            if (v == null) {
                LayoutInflater vi = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                v = vi.inflate(R.layout.list_item_group, null);
                viewHolder = new ViewHolder();
                viewHolder.ivPhoto = (ImageView) v.findViewById(R.id.ivPhoto); //头像
                viewHolder.tvTitle = (TextView) v.findViewById(R.id.tvItemTitle); //群名称
                viewHolder.tvContent = (TextView) v.findViewById(R.id.tvItemContent); //群英号码

                viewHolder.unreadmsg=(TextView)v.findViewById(R.id.unreadmsg);


                v.setTag(viewHolder);
            }
            else {
                viewHolder = (ViewHolder) v.getTag();
            }

            GroupItem item = (GroupItem) arrListItem.get(position);
            if(item!=null) {
                viewHolder.tvTitle.setText(item.groupName.equals("") ? "未填写" : item.groupName);
                viewHolder.tvContent.setText(""+ item.groupCode);

                int iconSize = (int)mContext.getResources().getDimension(R.dimen.memberIconSize);
                String imgUrl = MyHttpConnection.getURLPath(MyHttpConnection.IMAGE_TYPE_GROUP, item.groupIcon, iconSize, iconSize);
                imageLoader.displayImage(imgUrl, viewHolder.ivPhoto, ImageLoaderUtil.getDspOptionMember());

                if(item.unreadMsgCnt > 0){
                    viewHolder.unreadmsg.setText(String.valueOf(item.unreadMsgCnt));
                    viewHolder.unreadmsg.setVisibility(View.VISIBLE);
                }else{
                    viewHolder.unreadmsg.setVisibility(View.INVISIBLE);
                }

            }

            return v;
        }
    }


    private void refreshAdapter(){
        refreshMyMsgCnt();
        if(adpObjectList == null)
            adpObjectList = new AdpObjectList(this, arrObjectItems);
        adpObjectList.notifyDataSetChanged();
    }

    private void refreshMyMsgCnt(){
        for(int i=0; i<arrObjectItems.size(); i++){
            GroupItem item = (GroupItem) arrObjectItems.get(i);
            item.unreadMsgCnt = MyUtil.getIntPreferences(mContext, MyUtil.getStrFromObj(item.groupCode) + myglobal.user.getUserIdx());
        }
    }

    public class MyBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if(intent != null && intent.getAction() != null && intent.getAction().equals(MyHttpConnection.RefreshMyMessageZxsh)){
                refreshAdapter();

            }

        }
    }
}

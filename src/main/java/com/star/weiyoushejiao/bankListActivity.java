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
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;

import java.util.ArrayList;

import org.selrivo.base.MyBaseActivity;
import org.selrivo.base.MyHttpConnection;
import org.selrivo.items.BankItem;
import org.selrivo.items.ParceableObject;

public class bankListActivity extends MyBaseActivity implements View.OnClickListener {
    AdpObjectList adpObjectList = null;
    ListView lvListView;
    ArrayList<Object> arrObjectItems = new ArrayList<Object>();
    private SwipeRefreshLayout swipeRefreshLayout; // 실시간 갱신

    private boolean refresh_start=false;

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
        InitView();
    }

    @Override
    protected void onNewIntent(Intent intent){
        super.onNewIntent(intent);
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

    }

    // 화면을 초기화
    private void InitView() {
        RelativeLayout btnBack = (RelativeLayout) findViewById(R.id.btnBack);
        btnBack.setOnClickListener(this);
        ((TextView)findViewById(R.id.tvTitle)).setText("选择银行");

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
                if(position>=0&&position<arrObjectItems.size()){
                    BankItem info = (BankItem) arrObjectItems.get(position);
                    if (info != null){
                        Intent it = new Intent();
                        it.putExtra("info", info);
                        setResult(RESULT_OK, it);
                        finish();
                    }
                }

            }
        });

    }
    private void getListData(){
        if(!getThread_flag()){
            setThread_flag(true);

            MyHttpConnection con = new MyHttpConnection();
            RequestParams param = new RequestParams();
            con.post(mContext, MyHttpConnection.getBankList, param, handler);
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

            if(!CheckHttpReturn(mContext, state)) return;

            switch (type) {
                case MyHttpConnection.getBankList:
                    if(arrObjectItems == null)
                        arrObjectItems = new ArrayList<Object>();
                    arrObjectItems.clear();

                    arrObjectItems.addAll(arrExtraList);


                    refreshAdapter();
                    arrExtraList.clear();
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

        TextView tv_bank_name = null;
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
                v = vi.inflate(R.layout.list_item_bank, null);
                viewHolder = new ViewHolder();
                viewHolder.tv_bank_name = (TextView) v.findViewById(R.id.tv_bank_name);


                v.setTag(viewHolder);
            }
            else {
                viewHolder = (ViewHolder) v.getTag();
            }

            BankItem item = (BankItem) arrListItem.get(position);
            if(item!=null){
                viewHolder.tv_bank_name.setText(item.bankName);
            }

            return v;
        }
    }
    private void refreshAdapter(){
        if(adpObjectList == null)
            adpObjectList = new AdpObjectList(this, arrObjectItems);
        adpObjectList.notifyDataSetChanged();
    }
}

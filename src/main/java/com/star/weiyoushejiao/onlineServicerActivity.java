/*
 * Shows a pull-to-refresh list of service staff fetched from the server and opens a chat with
 * whichever entry is tapped. onResume and the swipe gesture both call getListData, which posts a
 * getCtUserList request only while the base-class thread flag is clear. The reply reaches handler,
 * which clears the flag, stops the spinner, refills arrObjectItems in place and notifies the
 * adapter. The adapter holds that same list object, so the list must be cleared and refilled
 * rather than replaced. After each load, setEaseUser saves the entries that have an avatar into
 * the chat helper's contact store.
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
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.hyphenate.easeui.domain.EaseUser;
import com.loopj.android.http.RequestParams;
import com.star.chatuidemo.DemoHelper;
import com.star.chatuidemo.ui.ChatActivity;

import java.util.ArrayList;

import org.selrivo.base.MyBaseActivity;
import org.selrivo.base.MyHttpConnection;
import org.selrivo.base.MyUtil;
import org.selrivo.imageview.ImageLoaderUtil;
import org.selrivo.items.CtUserItem;
import org.selrivo.items.ParceableObject;

/**
 * Lists the online service staff returned by request type getCtUserList. Tapping one opens a chat with that
 * user.
 */
public class onlineServicerActivity extends MyBaseActivity implements
		View.OnClickListener {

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
		
		// Reloads every time the screen returns to the front, including on coming back from a
		// chat.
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

	private void InitView() {
		RelativeLayout btnBack = (RelativeLayout) this.findViewById(R.id.btnBack);
		btnBack.setOnClickListener(this);
		TextView tvTitle = (TextView) this.findViewById(R.id.tvTitle);
		tvTitle.setText("在线客服");
		
		// The adapter is bound to arrObjectItems itself, so the clear and addAll in handler are
		// what the list shows.
		lvListView = (ListView) findViewById(R.id.lvList);
		adpObjectList = new AdpObjectList(this, arrObjectItems);
		lvListView.setAdapter(adpObjectList);
		
		swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_layout);
		swipeRefreshLayout.setColorSchemeResources(R.color.holo_blue_bright,
				R.color.holo_green_light,R.color.holo_orange_light, R.color.holo_red_light);
		swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// After POST_DELAYED_TIME this removes any pending cancelRefresh callback. The
				// spinner itself is stopped by handler when the reply arrives.
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						handler.removeCallbacks(cancelRefresh);
					}
				}, POST_DELAYED_TIME);
				getListData();
			}
		});
		
		lvListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				
				// Ignores positions outside the current data, so a tap during a reload cannot
				// index past the end.
				if (position < 0 || position >= arrObjectItems.size())
					return;
				
				CtUserItem ctuItem = (CtUserItem) arrObjectItems.get(position);
				if (ctuItem != null) {
					// Writes the preference before ChatActivity starts, so the value is already
					// stored when the chat screen opens.
					MyUtil.putBooleanPreferences(mContext, "otherIsWanjia", false);
					
					// The chat is keyed by the entry's userId and titled with its userName.
					Intent it = new Intent(mContext, ChatActivity.class);
					it.putExtra("userId", ctuItem.userId);
					it.putExtra("chatTitle", ctuItem.userName);
					startActivity(it);
				}
			}
		});
	}
	
	private void getListData() {
		// The shared thread flag allows only one request in flight. A refresh while a load is
		// pending sends nothing, and only handler clears the flag.
		if (!getThread_flag()) {
			setThread_flag(true);
			MyHttpConnection con = new MyHttpConnection();
			RequestParams param = new RequestParams();
			con.post(mContext, MyHttpConnection.getCtUserList, param, handler);
		}
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.btnBack:
			finish();
			break;
		default:
			break;
		}
	}
	
	/**
	 * Creates an adapter if none exists, but does not attach it to the ListView; it only notifies
	 * it.
	 */
	private void refreshAdapter() {
		if (adpObjectList == null) {
			adpObjectList = new AdpObjectList(this, arrObjectItems);
		}
		adpObjectList.notifyDataSetChanged();
	}
	
	public class ViewHolder {
		ImageView ivPhoto;
		TextView tvItemTitle;
		TextView tvBtn;
	}
	
	public class AdpObjectList extends BaseAdapter {
		private ArrayList<?> arrListItem = null;

		public AdpObjectList(Context context, ArrayList<?> arrItem) {
			this.arrListItem = arrItem;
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

		/**
		 * Reuses convertView together with its tagged ViewHolder, so inflation and the
		 * findViewById lookups run only for newly created rows.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			View v = convertView;

			ViewHolder viewHolder;
			if (v == null) {
				LayoutInflater inflater = (LayoutInflater) mContext
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				v = inflater.inflate(R.layout.list_item_xinqun, null);
				viewHolder = new ViewHolder();
				viewHolder.ivPhoto = (ImageView) v.findViewById(R.id.ivPhoto);
				viewHolder.tvItemTitle = (TextView) v.findViewById(R.id.tvItemTitle);
				viewHolder.tvBtn = (TextView) v.findViewById(R.id.tvBtn);
				v.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) v.getTag();
			}
			
			CtUserItem ctuItem = (CtUserItem) arrListItem.get(position);
			if (ctuItem != null) {
				// The icon dimension is converted to whole pixels and passed as both width and
				// height of the requested image URL.
				int dime = (int) (mContext.getResources()
						.getDimension(R.dimen.memberIconSize));
				String icoPath = MyHttpConnection.getURLPath(MyHttpConnection.IMAGE_TYPE_MEMBER,
						ctuItem.userIcon, dime, dime);
				imageLoader.displayImage(icoPath, viewHolder.ivPhoto,
						ImageLoaderUtil.getDspOptionMember());

				viewHolder.tvItemTitle.setText(ctuItem.userName);
				viewHolder.tvBtn.setText(ctuItem.userCtTypeName);
			}

			return v;
		}
	}

	ListView lvListView;
	AdpObjectList adpObjectList = null;
	ArrayList<Object> arrObjectItems = new ArrayList<Object>();
	private SwipeRefreshLayout swipeRefreshLayout;
	private boolean refresh_start = false;
	
	/**
	 * Stops the swipe spinner. The lvListView check means it acts only after InitView has run.
	 */
	private Runnable cancelRefresh = new Runnable() {
		public void run() {
			if (lvListView != null) {
				swipeRefreshLayout.setRefreshing(false);
			}
		}
	};

	public Handler handler = new Handler() {
		@SuppressWarnings("unchecked")
		public void handleMessage(Message msg) {
			// The reply Bundle carries the request type, a status code and the parsed items under
			// extraArrList.
			int type = msg.getData().getInt("type");
			int state = msg.getData().getInt("state");
			msg.getData().getString("extraInfo");
			
			ArrayList<ParceableObject> arrExtraList = msg
					.getData().getParcelableArrayList("extraArrList");
			
			// The progress, thread flag and spinner are reset before the status check, so a failed
			// reply also frees the next request.
			onlineServicerActivity.this.hideProgress();
			setThread_flag(false);
			swipeRefreshLayout.setRefreshing(false);
			
			if (!CheckHttpReturn(mContext, state))
				return;

			switch (type) {
			case MyHttpConnection.getCtUserList:
				if (arrObjectItems == null)
					onlineServicerActivity.this.arrObjectItems = new ArrayList<Object>();
				
				onlineServicerActivity.this.arrObjectItems.clear();
				onlineServicerActivity.this.arrObjectItems.addAll(arrExtraList);
				refreshAdapter();
				// The received list is cleared only after its elements have been copied into
				// arrObjectItems.
				arrExtraList.clear();
				setEaseUser();
				break;
			default:
				break;
			}
		}
	};
	
	// Registers each servicer with an avatar as a chat contact
	private void setEaseUser() {
		// Entries whose icon is null or empty are skipped entirely, so they get no nickname
		// either. A relative icon path is prefixed with host_url, so "/a.png" becomes host_url +
		// "/a.png", while values containing "://" are kept as they are. Each saved contact also
		// marks contacts as synced and notifies the sync listeners, so this happens once per saved
		// entry.
		for (int i = 0; i < arrObjectItems.size(); i++) {
			CtUserItem ctuItem = (CtUserItem) arrObjectItems.get(i);
			
			myglobal.user.getUserIdx();
			
			EaseUser easeUser = new EaseUser(ctuItem.userId);
			String em_picturl = ctuItem.userIcon;
			String em_name = ctuItem.userName;

			if (em_picturl == null || em_picturl.length() == 0 || "".equals(em_picturl))
				continue;

			if (em_picturl.indexOf("://") == -1) {
				em_picturl = MyHttpConnection.host_url + em_picturl;
			}
			easeUser.setAvatar(em_picturl);
			easeUser.setNick(em_name);

			DemoHelper.getInstance().saveContact(easeUser);
			DemoHelper.getInstance().getModel().setContactSynced(true);
			DemoHelper.getInstance().notifyContactsSyncListener(true);
		}
	}
}

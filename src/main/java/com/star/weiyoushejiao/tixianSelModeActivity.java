/*
 * Lists the user's withdrawal accounts fetched from the server and returns the tapped one to the
 * caller as the "info" extra with RESULT_OK. onResume calls getData, whose reply reaches the
 * handler, which refills arrObj and rebinds ListAdapter. A long press stores the row's ubId in
 * selUbId and opens ActionSheetActivity. Its result in onActivityResult runs longClickProcess,
 * which posts a default or delete request and, on success, reloads the list. The inherited thread
 * flag lets one request run at a time and is cleared in the handler before anything else.
 */
package com.star.weiyoushejiao;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;

import java.util.ArrayList;

import org.selrivo.base.MyBaseActivity;
import org.selrivo.base.MyHttpConnection;
import org.selrivo.items.ActionItem;
import org.selrivo.items.ParceableObject;
import org.selrivo.items.UserBankItem;
import org.selrivo.widget.ActionSheetActivity;

public class tixianSelModeActivity extends MyBaseActivity implements View.OnClickListener {

	ListAdapter adapter = null;
	ListView listView = null;

	ArrayList<Object> arrObj = new ArrayList<Object>();
	String selUbId = "";

	/**
	 * Every server reply lands here; the flag and progress are cleared first, even on failure, so
	 * a later getData or longClickProcess call is not blocked.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			int type = msg.getData().getInt("type");
			int state = msg.getData().getInt("state");
			String extraInfo = msg.getData().getString("extraInfo");
			ArrayList<ParceableObject> arrExtraList = msg.getData().getParcelableArrayList("extraArrList");

			setThread_flag(false);
			hideProgress();
			if (!CheckHttpReturn(mContext, state)) {
				return;
			}
			switch (type) {
			case MyHttpConnection.getUserBankList: {
				if (state == MyHttpConnection.NET_RESULT_OK) {
					if (arrObj == null) {
						arrObj = new ArrayList<Object>();
					}
					// Replacing the contents rather than the list object keeps ListAdapter, which
					// reads arrObj directly, in step with the data.
					arrObj.clear();
					arrObj.addAll(arrExtraList);

					setAdapter();

				}
			}
				break;
			// Both actions change the account list on the server, so a successful one fetches it
			// again through getData.
			case MyHttpConnection.setUserBankDef:
			case MyHttpConnection.delUserBank: {
				if (state == MyHttpConnection.NET_RESULT_OK) {
					displayToastShort("操作成功");
					getData();
				}
			}
				break;
			}

		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sel_tixian_mode);
		InitView();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every return to this screen, including coming back from tixianAddModeActivity,
		// so a newly added account appears; it is skipped if a request is already in flight.
		getData();

	}

	private void InitView() {
		RelativeLayout btnBack = (RelativeLayout) findViewById(R.id.btnBack);
		btnBack.setOnClickListener(this);
		TextView tvTitle = (TextView) findViewById(R.id.tvTitle);
		tvTitle.setText("选择提现方式");
		TextView btnOption = (TextView) findViewById(R.id.btnOption);
		btnOption.setVisibility(View.VISIBLE);
		btnOption.setText("添加");
		btnOption.setOnClickListener(this);

		listView = (ListView) findViewById(R.id.lvList);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Position indexes arrObj directly, since the adapter's getItem returns null; the
				// cast relies on the handler having filled arrObj from the reply's UserBankItem
				// list.
				UserBankItem item = (UserBankItem) arrObj.get(position);
				Intent it = new Intent();
				it.putExtra("info", item);
				setResult(RESULT_OK, it);
				finish();
			}
		});

		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				{
					Intent it = new Intent(mContext, ActionSheetActivity.class);
					ArrayList<ActionItem> actionList = new ArrayList<ActionItem>();
					actionList.add(new ActionItem(1000, "默认", 0));
					actionList.add(new ActionItem(1001, "删除", 0));
					it.putParcelableArrayListExtra("actionList", actionList);
					it.putExtra("actionList", actionList);
					// The id is stored after the sheet is started; onActivityResult uses selUbId
					// when request code 110 returns.
					startActivityForResult(it, 110);
					UserBankItem item = (UserBankItem) arrObj.get(position);
					selUbId = item.ubId;
					return true;
				}
			}
		});

	}

	void getData() {
		if (getThread_flag() == false) {
			setThread_flag(true);
			MyHttpConnection con = new MyHttpConnection();
			RequestParams param = new RequestParams();

			con.post(this, MyHttpConnection.getUserBankList, param, handler);

			showProgress();
		}
	}

	/**
	 * Called from onActivityResult with 1 or 2; if a request is already in flight the action is
	 * dropped rather than queued.
	 */
	void longClickProcess(int type) {
		if (getThread_flag() == false) {
			setThread_flag(true);
			MyHttpConnection con = new MyHttpConnection();
			RequestParams param = new RequestParams();
			param.put("ubId", selUbId);
			// setUserBankDef sets the default account, delUserBank deletes it
			int callApi = MyHttpConnection.setUserBankDef;
			// Type 2 maps to delUserBank and any other type to setUserBankDef.
			if (type == 2) {
				callApi = MyHttpConnection.delUserBank;
			}
			con.post(this, callApi, param, handler);

			showProgress();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnBack:
			finish();
			break;
		case R.id.btnOption: {
			startActivity(new Intent(mContext, tixianAddModeActivity.class));
		}
			break;
		default:
			break;
		}

	}

	/**
	 * The adapter is created once; later calls reattach it and notify so the ListView re-reads
	 * getCount and getView from the refreshed arrObj.
	 */
	private void setAdapter() {
		if (adapter == null) {
			adapter = new ListAdapter();
			listView.setAdapter(adapter);
		} else {
			listView.setAdapter(adapter);
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case 110: {
				// The sheet returns the chosen ActionItem id: 1000 leads to longClickProcess(1),
				// setting the default, and 1001 to longClickProcess(2), deleting; a missing extra
				// gives 0 and nothing happens.
				int selected = data.getIntExtra("selected", 0);

				if (selected == 1000) {
					longClickProcess(1);
				} else if (selected == 1001) {
					longClickProcess(2);
				}
			}
				break;

			}
		}
	}

	/**
	 * Reads the outer activity's arrObj instead of holding its own copy, so the count and rows
	 * follow whatever the handler last loaded.
	 */
	private class ListAdapter extends BaseAdapter {
		int isType = 0;
		private LayoutInflater mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		public ListAdapter() {
		}

		@Override
		public int getCount() {
			return arrObj.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Rows are recycled: a new view has its three child views looked up once and kept in a
			// ViewHolder tag, and a reused view takes them back from that tag.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.list_item_tixian_selmode, null);
				holder = new ViewHolder();
				holder.tv_sel_name = (TextView) convertView.findViewById(R.id.tv_sel_name);
				holder.tv_sel_account = (TextView) convertView.findViewById(R.id.tv_sel_account);
				holder.ivCheck = (ImageView) convertView.findViewById(R.id.ivCheck);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			UserBankItem userBankInfo = (UserBankItem) arrObj.get(position);
			if (userBankInfo != null) {
				// txType "9" shows bankName with ubAccNumber, and "10" and "11" show fixed labels
				// with uwAccNumber and uzAccNumber; any other value leaves the texts from the
				// recycled row unchanged.
				if ("9".equals(userBankInfo.txType)) {
					holder.tv_sel_name.setText(userBankInfo.bankName);
					holder.tv_sel_account.setText(userBankInfo.ubAccNumber);
				} else if ("10".equals(userBankInfo.txType)) {

					holder.tv_sel_name.setText("微信");
					holder.tv_sel_account.setText(userBankInfo.uwAccNumber);
				} else if ("11".equals(userBankInfo.txType)) {

					holder.tv_sel_name.setText("支付宝");
					holder.tv_sel_account.setText(userBankInfo.uzAccNumber);
				}
				// The check mark is set or cleared on every bind so a recycled row never keeps
				// another account's default state; only isDefault "1" selects it.
				if ("1".equals(userBankInfo.isDefault)) {
					holder.ivCheck.setSelected(true);
				} else {
					holder.ivCheck.setSelected(false);
				}
			}

			return convertView;
		}

		class ViewHolder {
			TextView tv_sel_name;
			TextView tv_sel_account;
			ImageView ivCheck;
		}
	}
}

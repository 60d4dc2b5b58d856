/*
 * Provides one screen that either creates a new group/club (groupId 0) or edits and deletes an
 * existing one. For an existing group, onCreate posts getGroupInfo, and the handler fills the form
 * and the game fields through setView. Game settings are edited in gameSettingActivity, which
 * returns its values to onActivityResult, and sendResult later posts them with the form. Delete
 * goes through a confirm dialog and then posts delGroup. Every request is guarded by the thread
 * flag, which the handler clears when any response arrives.
 */
package com.star.weiyoushejiao;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.JSONValue;
import org.selrivo.base.MyBaseActivity;
import org.selrivo.base.MyBaseDialog;
import org.selrivo.base.MyHttpConnection;
import org.selrivo.base.MyUtil;

/**
 * One onClick serves the screen's buttons and also the confirm dialog's buttons, because
 * show_Confirm passes this as both dialog listeners.
 */
public class groupSettingActivity extends MyBaseActivity implements View.OnClickListener {

	/**
	 * Bound in InitView, so they are null until onCreate has called it.
	 */
	EditText et_groupName, et_groupNotice, et_hbMethod, et_hbValidTime, et_orderId, et_weixinID,et_zhifubaoID, et_fbRebateRatio, et_tjRebateRatio;
	TextView tv_gameOption;

	/**
	 * 0 means create mode and a positive id means an existing group. It decides the title, the
	 * button labels, whether getData loads anything and whether btnManage deletes or submits.
	 */
	int groupId = 0;
	String orderId;
	/**
	 * Keeps the name as loaded from the server; the editGroupInfo branch compares it with the
	 * edited text to detect a rename.
	 */
	String groupName = "";
	String groupNotice = "";
	String hbMethod = "";
	String hbValidTime = "";
	String weixinID = "";
	String zhifubaoID = "";
	/**
	 * Defaults shown in the two rebate fields by InitView.
	 */
	String fbRebateRatio = "0.00";
	String tjRebateRatio = "0.00";
	
	/**
	 * Game settings are filled either by setView from the server or by the gameSettingActivity
	 * result. They are handed back to gameSettingActivity when it opens and are posted by
	 * sendResult.
	 */
	int ruleCount = 0;
	int gameOption = 0;
	String hbMinMoney = "";
	String hbMaxMoney = "";
	String hbDivCount = "";//包数
	String hbReparations = "";//赔款
	String money = "";
	String method = "";
	String nnCommission = "";//牛牛抽水
	boolean isGroupRule = false;//是否群规

	/**
	 * Created only in show_Confirm, so the dialog buttons can dismiss it.
	 */
	private MyBaseDialog dlgBox = null;

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {

		public void handleMessage(Message msg) {

			int type = msg.getData().getInt("type");
			int state = msg.getData().getInt("state");
			String extraInfo = msg.getData().getString("extraInfo");
			// Cleared before the state check, so a rejected or failed request still lets the user
			// retry.
			setThread_flag(false);
			hideProgress();
			if (CheckHttpReturn(mContext, state)) {

				switch (type) {
				case MyHttpConnection.getGroupInfo:
					setView(extraInfo);
					break;
				case MyHttpConnection.delGroup:
					if (dlgBox != null)
						dlgBox.dismiss();
					
					LocalBroadcastManager.getInstance(mContext).sendBroadcast(new Intent(MyHttpConnection.DelGroup));
					LocalBroadcastManager.getInstance(mContext).sendBroadcast(new Intent(MyHttpConnection.RefreshMainActivity));
					finish();
					break;
				case MyHttpConnection.editGroupInfo:
					if(extraInfo != null && !extraInfo.equals("")){
						displayToastShort("操作成功");
						// After a create (groupId still 0), this reads the new id from the
						// response and opens the rule screen. It is skipped only when the game is
						// nn and group rules are off; for example, nn with isGroupRule false
						// finishes without it.
						if(groupId == 0 && (gameOption != gameSelectActivity.gameOption_nn || isGroupRule)){
							JSONObject jsContentObj = (JSONObject) JSONValue.parse(extraInfo);
							if(jsContentObj == null) break;
							
							groupId = MyUtil.getIntFromObj(jsContentObj.get("groupId"));
							startActivity(new Intent(mContext, ruleSettingActivity.class).putExtra("groupId", groupId).putExtra("gameOption", gameOption));
						}
						// Refreshes the main list for a create or a rename. For example, if "A"
						// was loaded and "B" was entered, the names differ and the broadcast is
						// sent.
						if(groupId == 0 || !groupName.equals(et_groupName.getText().toString().trim()))
							LocalBroadcastManager.getInstance(mContext).sendBroadcast(new Intent(MyHttpConnection.RefreshMainActivity));
						
						finish();
					}
					break;
				default:
					break;
				}

			}

		}

	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.group_setting_activity);

		// A missing extra yields 0, which puts the screen in create mode.
		groupId = getIntent().getIntExtra("groupId", 0);
		
		// getData only posts the request; its result comes back later through the handler, after
		// InitView.
		getData();
		InitView();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	private void InitView() {
		RelativeLayout btnBack = (RelativeLayout) findViewById(R.id.btnBack);
		btnBack.setOnClickListener(this);

		TextView tvTitle = (TextView) findViewById(R.id.tvTitle);

		// ---------------- 管理 -----------------
		Button btnManage = (Button) findViewById(R.id.btnManage);
		btnManage.setOnClickListener(this);
		// Only edit mode shows the save button (btnOption); in create mode btnManage itself
		// submits the form.
		if(groupId == 0){
			tvTitle.setText("创建俱乐部");
			btnManage.setText("创建俱乐部");
		}
		else{
			tvTitle.setText("俱乐部设置");
			btnManage.setText("删除并退出");
			TextView btnOption = (TextView) findViewById(R.id.btnOption);
			btnOption.setText("保存");
			btnOption.setVisibility(View.VISIBLE);
			btnOption.setOnClickListener(this);
		}
		// 群名
		et_groupName = (EditText) findViewById(R.id.et_groupName);
		// 群公告
		et_groupNotice = (EditText) findViewById(R.id.et_groupNotice);
		// 须知
		et_hbMethod = (EditText) findViewById(R.id.et_hbMethod);
		// 红包有效时间
		et_hbValidTime = (EditText) findViewById(R.id.et_hbValidTime);
		// 权重
		et_orderId = (EditText) findViewById(R.id.et_orderId);
		// 微信ID
		et_weixinID = (EditText) findViewById(R.id.et_weixinID);
		// 支付宝帐号
		et_zhifubaoID = (EditText) findViewById(R.id.et_zhifubaoID);
		// 粉币返点比例
		et_fbRebateRatio = (EditText) findViewById(R.id.et_fbRebateRatio);
		et_fbRebateRatio.setText(fbRebateRatio);
		// 推荐返点比例
		et_tjRebateRatio = (EditText) findViewById(R.id.et_tjRebateRatio);
		et_tjRebateRatio.setText(tjRebateRatio);
		
		tv_gameOption = (TextView) findViewById(R.id.tv_gameOption);
		
		LinearLayout ll_gameOption = (LinearLayout) findViewById(R.id.ll_gameOption);
		ll_gameOption.setOnClickListener(this);
	}

	@SuppressWarnings("rawtypes")
	private void setView(String extraInfo) {
		// An empty response leaves the form and fields unchanged.
		if(extraInfo == null || extraInfo.equals("")) return;
		
		try {
			JSONObject jsContentObj = (JSONObject) JSONValue.parse(extraInfo);
			if(jsContentObj == null) return;
			
			JSONObject groupInfo = (JSONObject) jsContentObj.get("groupInfo");
			
			groupName = MyUtil.getStrFromObj(groupInfo.get("groupName"));
			et_groupName.setText(groupName);
			groupNotice = MyUtil.getStrFromObj(groupInfo.get("groupNotice"));
			et_groupNotice.setText(groupNotice);
			hbMethod = MyUtil.getStrFromObj(groupInfo.get("hbMethod"));
			et_hbMethod.setText(hbMethod);
			hbValidTime = MyUtil.getStrFromObj(groupInfo.get("hbValidTime"));
			et_hbValidTime.setText(hbValidTime);
			orderId = MyUtil.getStrFromObj(groupInfo.get("orderId"));
			et_orderId.setText(orderId);
			weixinID = MyUtil.getStrFromObj(groupInfo.get("weixinID"));
			et_weixinID.setText(weixinID);
			zhifubaoID = MyUtil.getStrFromObj(groupInfo.get("zhifubaoID"));
			et_zhifubaoID.setText(zhifubaoID);
			// The parsed number is used directly as an index into strGameOption for the label.
			gameOption = MyUtil.getIntFromString(MyUtil.getStrFromObj(groupInfo
					.get("gameOption")));
			tv_gameOption.setText(gameSelectActivity.strGameOption[gameOption]);
			
			hbMinMoney = MyUtil.getStrFromObj(groupInfo.get("hbMinMoney"));
			hbMaxMoney = MyUtil.getStrFromObj(groupInfo.get("hbMaxMoney"));
			
			// The divide count comes from a different key per game and is cleared for the others;
			// sendResult posts it under both keys.
			if(gameOption == gameSelectActivity.gameOption_saolei) 
				hbDivCount = MyUtil.getStrFromObj(groupInfo.get("hbDivCount"));
			else if(gameOption == gameSelectActivity.gameOption_jielong) 
				hbDivCount = MyUtil.getStrFromObj(groupInfo.get("jlDivCount"));
			else hbDivCount = "";
			
			hbReparations = MyUtil.getStrFromObj(groupInfo.get("hbReparations"));
			money = MyUtil.getStrFromObj(groupInfo.get("jlMoney"));
			if(gameOption == gameSelectActivity.gameOption_jielong)
				method = MyUtil.getStrFromObj(groupInfo.get("jlMethod"));
			else if(gameOption == gameSelectActivity.gameOption_fuli)
				method = MyUtil.getStrFromObj(groupInfo.get("flMethod"));
			else 
				method = "";
			
			nnCommission = MyUtil.getStrFromObj(groupInfo.get("nnCommission"));
			
			// The server sends "1" for true; sendResult encodes it back the same way.
			isGroupRule = "1".equals(MyUtil.getStrFromObj(groupInfo.get("isGroupRule")));
			
			// Only the list size is kept; it is forwarded to gameSettingActivity.
			ruleCount = ((JSONArray) jsContentObj.get("groupRuleList")).size();
		} catch (Exception e) {
		}
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.btnBack:
			finish();
			break;
		case R.id.btnManage:
			sendResult(true);
			break;
		case R.id.btnOption:
			sendResult(false);
			break;
		// Reached only from the confirm dialog, so dlgBox is already set.
		case R.id.btn_confirm_no:
			dlgBox.dismiss();
			break;
		case R.id.btn_confirm_ok:
			// The flag stops a second delete from being posted while one is pending.
			if (!getThread_flag()) {
				setThread_flag(true);
				MyHttpConnection con = new MyHttpConnection();
				RequestParams param = new RequestParams();
				param.put("groupId", MyUtil.getStrFromObj(groupId));
				con.post(this, MyHttpConnection.delGroup, param, handler);
				showProgress();
			}
			break;
		case R.id.ll_gameOption:
			Intent it = new Intent(mContext, gameSettingActivity.class);
			it.putExtra("groupId", groupId);
			it.putExtra("gameOption", gameOption);
			it.putExtra("hbMaxMoney", hbMaxMoney);
			it.putExtra("hbMinMoney", hbMinMoney);
			it.putExtra("hbDivCount", hbDivCount);
			it.putExtra("hbReparations", hbReparations);
			it.putExtra("money", money);
			it.putExtra("method", method);
			it.putExtra("nnCommission", nnCommission);
			it.putExtra("isGroupRule", isGroupRule);
			it.putExtra("ruleCount", ruleCount);
			// 720 is the request code that onActivityResult matches to read the results back.
			startActivityForResult(it, 720);
			break;
		default:
			break;
		}

	}

	private void getData() {

		// Create mode has nothing to load, and a pending request blocks a second one.
		if (groupId != 0 && !getThread_flag()) {
			setThread_flag(true);
			MyHttpConnection con = new MyHttpConnection();
			RequestParams param = new RequestParams();
			param.put("groupId", MyUtil.getStrFromObj(groupId));
			con.post(this, MyHttpConnection.getGroupInfo, param, handler);
			showProgress();
		}
	}

	private void show_Confirm(String title, String content, String okName,
			String cancelName) {
		dlgBox = new MyBaseDialog(mContext, R.style.Theme_Transparent,
				"dlgConfirm", title, content, okName, cancelName, this, this);
		dlgBox.show();
	}

	private void sendResult(boolean flg) {
		// Delete happens only when an existing group presses btnManage. In create mode that
		// button, and in edit mode the save button, validate the form and submit it.
		if(groupId > 0 && flg){
			show_Confirm("温馨提示", "删除后群资料都会清除", "确认", "取消");
		}
		else{
			// Kept local so groupName still holds the loaded name for the rename check after
			// saving.
			String t_groupName = et_groupName.getText().toString().trim();
			if (!MyUtil.isValid(t_groupName)) {
				displayToastShort("请输入群名");
				return;
			}

			groupNotice = et_groupNotice.getText().toString().trim();
			if (!MyUtil.isValid(groupNotice)) {
				displayToastShort("请输入群公告");
				return;
			}

			hbMethod = et_hbMethod.getText().toString().trim();
			if (!MyUtil.isValid(hbMethod)) {
				displayToastShort("请输入须知");
				return;
			}

			hbValidTime = et_hbValidTime.getText().toString().trim();
			if (!MyUtil.isValid(hbValidTime)) {
				displayToastShort("请输入红包有效时间");
				return;
			}

			orderId = et_orderId.getText().toString().trim();
			if (!MyUtil.isValid(orderId)) {
				displayToastShort("请输入权重");
				return;
			}

			weixinID = et_weixinID.getText().toString().trim();
			if (!MyUtil.isValid(weixinID)) {
				displayToastShort("请输入微信账号");
				return;
			}

			zhifubaoID = et_zhifubaoID.getText().toString().trim();
			if (!MyUtil.isValid(zhifubaoID)) {
				displayToastShort("请输入支付宝账号");
				return;
			}
			
			// A zero gameOption with an empty label is treated as no game chosen yet.
			if(gameOption == 0 && !MyUtil.isValid(tv_gameOption.getText().toString().trim())){
				displayToastShort("请设置玩法");
				return;
			}
			
			if (!getThread_flag()) {
				setThread_flag(true);
				MyHttpConnection con = new MyHttpConnection();
				RequestParams param = new RequestParams();
				// A groupId of 0 is sent as is for a create; the handler then reads the new id
				// from the response.
				param.put("groupId", MyUtil.getStrFromObj(groupId));
				param.put("groupName", t_groupName);
				param.put("orderId", orderId);
				param.put("groupNotice", groupNotice);
				param.put("weixinID", weixinID);
				param.put("zhifubaoID", zhifubaoID);
				param.put("gameOption", MyUtil.getStrFromObj(gameOption));
				param.put("hbValidTime", hbValidTime);
				param.put("hbMethod", hbMethod);
				param.put("hbMaxMoney", hbMaxMoney);
				param.put("hbMinMoney", hbMinMoney);
				// The shared values go under each game's key, mirroring how setView reads them per
				// game.
				param.put("hbDivCount", hbDivCount);
				param.put("jlDivCount", hbDivCount);
				param.put("hbReparations", hbReparations);
				param.put("jlMoney", money);
				param.put("jlMethod", method);
				param.put("flMethod", method);
				param.put("nnCommission", nnCommission);
				param.put("isGroupRule", isGroupRule ? "1" : "0");

				con.post(this, MyHttpConnection.editGroupInfo, param, handler);
				showProgress();
			}
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 回调
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case 720:
				// If the result lacks the option, it falls back to saolei.
				gameOption = data.getIntExtra("gameOption", gameSelectActivity.gameOption_saolei);
				hbMinMoney = data.getStringExtra("hbMinMoney");
				hbMaxMoney = data.getStringExtra("hbMaxMoney");
				hbDivCount = data.getStringExtra("hbDivCount");
				hbReparations = data.getStringExtra("hbReparations");
				money = data.getStringExtra("money");
				method = data.getStringExtra("method");
				nnCommission = data.getStringExtra("nnCommission");
				isGroupRule = data.getBooleanExtra("isGroupRule", false);
				// The label is refreshed here because the form shows only the chosen game's name.
				tv_gameOption.setText(gameSelectActivity.strGameOption[gameOption]);
				break;
			}
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

}

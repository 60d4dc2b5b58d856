/*
 * Manages a group's reward rules: lists them, adds or edits one through hbRuleDialog, and deletes
 * one after a confirm dialog. groupId and gameOption come from the launching Intent, and
 * gameOption decides the title, which fields are required and how the amount is shown. Every
 * server call replies through handler. A successful save or delete triggers a reload, and that
 * reload dismisses any open dialog. delFlg records which dialog is active, because both dialogs
 * report their buttons to the same onClick, and going back returns the rule count as the activity
 * result.
 */
package com.star.weiyoushejiao;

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
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;

import java.util.ArrayList;

import org.selrivo.base.MyBaseActivity;
import org.selrivo.base.MyBaseDialog;
import org.selrivo.base.MyHttpConnection;
import org.selrivo.base.MyUtil;
import org.selrivo.items.ParceableObject;
import org.selrivo.items.RuleItem;

public class ruleSettingActivity extends MyBaseActivity implements View.OnClickListener 
{
	AdpObjectList adpObjectList = null;
	ArrayList<Object> arrayRule = new ArrayList<Object>();
	ListView lvList = null;
	int groupId = 0;
	int gameOption = 0;
	
	private hbRuleDialog ruleDlg = null;
	private MyBaseDialog dlgBox = null;

	/**
	 * True while the delete confirmation is showing and false while the rule dialog is showing.
	 * onClick uses it to route the shared OK and cancel button ids.
	 */
	Boolean delFlg = false;
	/**
	 * Holds the rule id captured on long-press, which delGroupRule sends.
	 */
	private String selRuleId = "0"; 
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.rule_setting_activity);
		groupId = getIntent().getIntExtra("groupId",0);
		gameOption = getIntent().getIntExtra("gameOption",0);
		
		InitView();
	}
	
	@SuppressWarnings("deprecation") 
	private void InitView() 
	{
		RelativeLayout btnBack = (RelativeLayout) this.findViewById(R.id.btnBack);
		btnBack.setOnClickListener(this);
		TextView tvTitle = (TextView) this.findViewById(R.id.tvTitle);
		if (gameOption==gameSelectActivity.gameOption_nn)
		{
			tvTitle.setText("设置翻倍");
		}
		else
		{
			tvTitle.setText("奖励规则");
		}
		TextView btnOption = (TextView) this.findViewById(R.id.btnOption);
		btnOption.setText("添加");
		btnOption.setOnClickListener(this);
		btnOption.setVisibility(View.VISIBLE);
		
		lvList = (ListView) findViewById(R.id.lvList);
		adpObjectList = new AdpObjectList(this,arrayRule);
		lvList.setAdapter(adpObjectList);
		
		lvList.setOnItemClickListener(new AdapterView.OnItemClickListener() 
		{
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) 
			{
				if (position<0 || position>=arrayRule.size())
					return;
				
				RuleItem itemman = (RuleItem)arrayRule.get(position);
				// Unlike the add button, which sets ruleId to 0, this passes the tapped item's
				// ruleId, so the save request carries it.
				delFlg = false;
				
				ruleDlg = new hbRuleDialog(mContext, ruleSettingActivity.this , ruleSettingActivity.this);
				ruleDlg.groupId = groupId;
				ruleDlg.gameOption = gameOption;
				ruleDlg.ruleId = MyUtil.getIntFromObj(itemman.ruleId);
				ruleDlg.ruleName = itemman.ruleName;
				ruleDlg.ruleValue = itemman.ruleValue;
				ruleDlg.ruleMoney = itemman.ruleMoney;
				// The hidden value is derived from the name, e.g. the name "牛牛" gives "10".
				ruleDlg.ruleHiddenValue = getRuleValue(itemman.ruleName);
				ruleDlg.show();
			}
		});
		
		lvList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() 
		{
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) 
			{
				// Returning true consumes the long press, so the ordinary click handler does not
				// also open the edit dialog.
				RuleItem itemman = (RuleItem)arrayRule.get(position);
				selRuleId = itemman.ruleId;
				show_Confirm("提示", "你要确定删除该规则吗？", "确认", "取消");
				return true;
			}
		});
	}
	
	// Maps a rule name to its hidden rule value
	private String getRuleValue(String ruleName)
	{
		// Null and any name not listed below both return the empty string.
		String ruleValue = "";
		
		if (ruleName==null)
			ruleValue = "";
		else if ("牛7".equals(ruleName))
			ruleValue = "7";
		else if ("牛8".equals(ruleName))
			ruleValue = "8";
		else if ("牛9".equals(ruleName))
			ruleValue = "9";
		else if ("牛牛".equals(ruleName))
			ruleValue = "10";
		else if ("一对".equals(ruleName))
			ruleValue = "99";
		
		return ruleValue;
	}
	
	private void show_Confirm(String title, String content, String okName,
			String cancelName) {
		// Setting the flag here marks the confirmation dialog as the active one for onClick.
		delFlg = true;
		dlgBox = new MyBaseDialog(mContext, R.style.Theme_Transparent, "dlgConfirm", title, content,
				okName, cancelName, ruleSettingActivity.this , ruleSettingActivity.this );
		dlgBox.show();
	}

	@Override
	protected void onResume() 
	{
		super.onResume();
		// The spinner is hidden by handler, either on failure or after the list reply.
		showProgress(); 
		getListData();
	}
	
	public void getListData() 
	{
		if (!getThread_flag()) 
		{
			setThread_flag(true);
			MyHttpConnection con = new MyHttpConnection();
			RequestParams params = new RequestParams();
			params.put("groupId", MyUtil.getStrFromObj(groupId));
			con.post(mContext, MyHttpConnection.getGroupRuleList, params, handler);
		}
	}
	
	private void setGroupRule() 
	{
		// Fields are checked in order: name, then value unless gameOption is gameOption_fuli, then
		// money. The first failure shows a toast and returns with the dialog still open.
		ruleDlg.ruleName = ruleDlg.etRuleName.getText().toString().trim();
		if (!(MyUtil.isValid(ruleDlg.ruleName))) 
		{
			displayToastShort("请输入规则名称");
		}
		else
		{
			if (gameOption!=gameSelectActivity.gameOption_fuli)
			{
				ruleDlg.ruleValue = ruleDlg.etRuleValue.getText().toString().trim();
				if (!(MyUtil.isValid(ruleDlg.ruleValue))) 
				{
					displayToastShort("请输入规则");
					return;				
				}				
			}
			
			ruleDlg.ruleMoney = ruleDlg.etRuleMoney.getText().toString().trim();
			if (!(MyUtil.isValid(ruleDlg.ruleMoney))) 
			{
				String strErr = "";
				if (gameOption!=gameSelectActivity.gameOption_nn)
					strErr = "请输入奖励金额";
				else
					strErr = "请输入倍数";
				
				displayToastShort(strErr);
			}
			else
			{
				// If a request is already in flight, tapping OK sends nothing and the dialog stays
				// open.
				if (!getThread_flag()) 
				{
					setThread_flag(true);
					MyHttpConnection con = new MyHttpConnection();
					RequestParams params = new RequestParams();
					
					params.put("groupId", MyUtil.getStrFromObj(groupId));
					params.put("ruleId", MyUtil.getStrFromObj(ruleDlg.ruleId));
					params.put("ruleName", ruleDlg.etRuleName.getText().toString().trim());
					// For gameOption_nn the sent ruleValue is read from the dialog's hidden value
					// text, not from the typed value field.
					if (gameOption!=gameSelectActivity.gameOption_nn)
					{
						params.put("ruleValue", ruleDlg.etRuleValue.getText().toString().trim());
					}
					else
					{
						params.put("ruleValue", ruleDlg.tvHiddenRuleValue.getText().toString().trim());
					}
					params.put("ruleMoney", ruleDlg.etRuleMoney.getText().toString().trim());
					
					con.post(mContext, MyHttpConnection.setGroupRule, params, handler);
					showProgress();
				}
			}
		}
	}
	
	private void delGroupRule() 
	{
		if (!getThread_flag()) 
		{
			setThread_flag(true);
			MyHttpConnection con = new MyHttpConnection();
			RequestParams params = new RequestParams();

			params.put("groupId", MyUtil.getStrFromObj(groupId));
			params.put("ruleId", selRuleId);
			
			con.post(mContext, MyHttpConnection.delGroupRule, params, handler);
			showProgress();
		}
	}

	public Handler handler = new Handler()
	{
		@SuppressWarnings("unchecked")
		public void handleMessage(Message msg) 
		{
			int type = msg.getData().getInt("type");
			int state = msg.getData().getInt("state");
			ArrayList<ParceableObject> arrExtraList = 
					  msg.getData().getParcelableArrayList("extraArrList");
			// The flag is cleared before the status check, so a failed reply frees the next
			// request. The spinner is hidden here only on failure.
			setThread_flag(false);
			if (!CheckHttpReturn(mContext, state))
			{
				hideProgress(); 
				return;
			}
			switch (type) 
			{
				case MyHttpConnection.getGroupRuleList:
					arrayRule.clear();
					arrayRule.addAll(arrExtraList);
					updateAdapter();
					arrExtraList.clear();
					// Dialogs are dismissed only after a successful reload, so a failed save or
					// delete leaves the dialog open for another try.
					if (dlgBox!=null)
						dlgBox.dismiss();
					if (ruleDlg!=null)
						ruleDlg.dismiss();
					hideProgress(); 
					break;
					
				case MyHttpConnection.setGroupRule:
				case MyHttpConnection.delGroupRule:
					// Save and delete do not change the list locally; they chain a reload. The
					// flag was cleared just above, so getListData can send, and the spinner stays
					// on until the list reply arrives.
					getListData();
					break;
					
				default:
						break;
			}
		}
	};
	
	@Override
	public void onClick(View v) 
	{
		switch(v.getId())
		{
			case R.id.btnBack:
				Intent it = new Intent();
				// Reports to the caller how many rules are currently loaded.
				it.putExtra("ruleCount", arrayRule.size());
				setResult(RESULT_OK, it);
				finish();
				break;
			case R.id.btnOption:
				delFlg = false;
				ruleDlg = new hbRuleDialog(mContext, this , this);
				ruleDlg.groupId = groupId;
				// A new rule is sent with ruleId 0.
				ruleDlg.ruleId = 0;
				ruleDlg.gameOption = gameOption;
				ruleDlg.show();
				break;				
			case R.id.btn_confirm_ok:
				if (delFlg)
					delGroupRule();
				else				
					setGroupRule();
				break;

			case R.id.btn_confirm_no:
				// Cancel closes whichever dialog delFlg marks as active.
				if (delFlg)
					dlgBox.dismiss();
				else
					ruleDlg.dismiss();
				break;
				
			default:
				break;
		}
	}

	private void updateAdapter()
	{
		// Unlike the list refresh in the other adapters, this also attaches a newly created
		// adapter to the ListView.
		if (adpObjectList == null)
		{
			adpObjectList = new AdpObjectList(this,arrayRule);
			lvList.setAdapter(adpObjectList);
		}
		adpObjectList.notifyDataSetChanged();
	}

	public class ViewHolder
	{
		TextView tvTitle = null;
		TextView tvValue = null;
		TextView tvMoney = null;
	}
	
	public class AdpObjectList extends BaseAdapter 
	{
		private ArrayList<?> arrListItem = null;
		
		public AdpObjectList(Context context,ArrayList<?> arrItem) 
		{
			this.arrListItem = arrItem;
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
			return position;
		}
		
		public View getView(int position, View convertView, ViewGroup parent) 
		{
			View v = convertView;
			
			ViewHolder viewHolder; 		    
	        if (v == null)
	        {  
	            LayoutInflater inflater = (LayoutInflater) mContext  
	                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);  
	            v = inflater.inflate(R.layout.list_item_rule, null); 
	            viewHolder = new ViewHolder(); 
	            viewHolder.tvTitle = (TextView)v.findViewById(R.id.tvItemTitle);
	            viewHolder.tvValue = (TextView)v.findViewById(R.id.tvItemValue);
	            viewHolder.tvMoney = (TextView)v.findViewById(R.id.tvItemMoney);
	            v.setTag(viewHolder); 
	        } else  
	        { 
	            viewHolder = (ViewHolder)v.getTag();  
	        }  
	  
			RuleItem itemRule = (RuleItem) arrListItem.get(position);
			if (itemRule != null) 
			{
				viewHolder.tvTitle.setText(itemRule.ruleName);
				viewHolder.tvValue.setText(itemRule.ruleValue);
				if (gameOption==gameSelectActivity.gameOption_nn)
				{
					// For gameOption_nn the suffix "倍" is appended, so a ruleMoney of "3" shows as
					// "3倍".
					viewHolder.tvMoney.setText(itemRule.ruleMoney+"倍");
				}
				else
				{
					viewHolder.tvMoney.setText(itemRule.ruleMoney);
				}
			}
			return v;
		}
	}

}

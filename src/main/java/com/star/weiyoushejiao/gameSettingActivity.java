/*
 * Edits the play settings for one game option and hands the chosen values back to whichever screen
 * launched it. onCreate loads the current values and option from intent extras, and resetView
 * shows only the input rows that option uses, prefilled with those values. Tapping the confirm
 * button validates that option's fields and returns every value via setResult before closing.
 * Picking another option goes through gameSelectActivity (request 720), which clears all values
 * and redraws. The doubling label is changed through a popup built from arrTypeItems.
 */
package com.star.weiyoushejiao;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;

import org.selrivo.base.MyBaseActivity;
import org.selrivo.base.MyUtil;
import org.selrivo.items.LogTypeItem;
import org.selrivo.widget.MyPopUpWindow;
import org.selrivo.widget.PopUpItem;

public class gameSettingActivity  extends MyBaseActivity implements View.OnClickListener {

	/**
	 * Fallback option used until onCreate reads the "gameOption" extra; it also indexes
	 * strGameOption in resetView, so it must stay a valid index into that array.
	 */
	int gameOption = gameSelectActivity.gameOption_saolei;
	
	int groupId = 0;
	/**
	 * Read from the intent and refreshed by the rule screen's result (request 110), where zero and
	 * non-zero pick the tv_rule label.
	 */
	int ruleCount = 0;
	
	/**
	 * These string fields serve both as incoming values shown in the edit texts and as the
	 * outgoing result; onClick overwrites them from the edit texts and onActivityResult clears
	 * them when the option changes.
	 */
	String hbMinMoney = "";
	String hbMaxMoney = "";
	String hbDivCount = "";
	String hbReparations = "";
	String money = "";
	String method = "";
	String nnCommission = "";
	/**
	 * Set from the popup: true only when the picked item's value is "1".
	 */
	boolean isGroupRule = false;
	/**
	 * Choices shown by showPopupMenu; filled once by setArrayPopUpList in onCreate.
	 */
	ArrayList<LogTypeItem> arrTypeItems = new ArrayList<LogTypeItem>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.game_setting_activity);
        
        groupId = this.getIntent().getIntExtra("groupId", 0);
        // Read before InitView because resetView picks the visible rows from this value.
        gameOption = this.getIntent().getIntExtra("gameOption", gameSelectActivity.gameOption_saolei);
        
        // A string extra the caller did not supply comes back as null and is passed straight to
        // setText in resetView.
        hbMaxMoney = this.getIntent().getStringExtra("hbMaxMoney");
        hbMinMoney = this.getIntent().getStringExtra("hbMinMoney");
        hbDivCount = this.getIntent().getStringExtra("hbDivCount");
        hbReparations = this.getIntent().getStringExtra("hbReparations");
        money = this.getIntent().getStringExtra("money");
        method = this.getIntent().getStringExtra("method");
        nnCommission = this.getIntent().getStringExtra("nnCommission");
        isGroupRule = this.getIntent().getBooleanExtra("isGroupRule", false);
        ruleCount = this.getIntent().getIntExtra("ruleCount", 0);
        
       
        InitView();
        
        setArrayPopUpList();
        
    } 
    
    /**
     * Wires the header back button, confirm button and option row to onClick, then lets resetView
     * build the option-dependent part.
     */
    private void InitView()
    {
        RelativeLayout btnBack = (RelativeLayout)findViewById(R.id.btnBack);
        btnBack.setOnClickListener(this);
        
        TextView tvTitle = (TextView)findViewById(R.id.tvTitle);
        tvTitle.setText("玩法设置");
        
        TextView tvOption = (TextView)findViewById(R.id.btnOption);
        tvOption.setText("确定");
        tvOption.setOnClickListener(this);
        tvOption.setVisibility(View.VISIBLE);
        
        LinearLayout ll_gameOption = (LinearLayout)findViewById(R.id.ll_gameOption);
        ll_gameOption.setOnClickListener(this);
        
        resetView();
        
    }
    
    /**
     * Hides every optional row, refills the edit texts from the fields, then shows only the rows
     * for gameOption. Hiding first matters on a second call after an option change, or rows from
     * the previous option would stay visible.
     */
    private void resetView()
    {
        TextView tv_gameOption = (TextView)findViewById(R.id.tv_gameOption);
        tv_gameOption.setText(gameSelectActivity.strGameOption[gameOption]);
        
        LinearLayout ll_hbMoney = (LinearLayout)findViewById(R.id.ll_hbMoney);
        ll_hbMoney.setVisibility(View.GONE);
        
        LinearLayout ll_hbDivCount = (LinearLayout)findViewById(R.id.ll_hbDivCount);
        ll_hbDivCount.setVisibility(View.GONE);
        
        LinearLayout ll_hbReparations = (LinearLayout)findViewById(R.id.ll_hbReparations);
        ll_hbReparations.setVisibility(View.GONE);
        
        LinearLayout ll_jlMoney = (LinearLayout)findViewById(R.id.ll_jlMoney);
        ll_jlMoney.setVisibility(View.GONE);
        
        LinearLayout ll_hbMethod = (LinearLayout)findViewById(R.id.ll_hbMethod);
        ll_hbMethod.setVisibility(View.GONE);
        
        LinearLayout ll_nnCommission = (LinearLayout)findViewById(R.id.ll_nnCommission);
        ll_nnCommission.setVisibility(View.GONE);
        
        LinearLayout ll_isGroupRule = (LinearLayout)findViewById(R.id.ll_isGroupRule);
        ll_isGroupRule.setVisibility(View.GONE);
        
        TextView tvIsGroupRule = (TextView)findViewById(R.id.tvIsGroupRule);
        tvIsGroupRule.setOnClickListener(this);
        
        LinearLayout ll_rule = (LinearLayout)findViewById(R.id.ll_rule);
        ll_rule.setVisibility(View.GONE);
        
        
        ((EditText)findViewById(R.id.et_hbMinMoney)).setText(hbMinMoney);
        ((EditText)findViewById(R.id.et_hbMaxMoney)).setText(hbMaxMoney);
        ((EditText)findViewById(R.id.et_hbDivCount)).setText(hbDivCount);
        ((EditText)findViewById(R.id.et_hbReparations)).setText(hbReparations);
        ((EditText)findViewById(R.id.et_money)).setText(money);
        ((EditText)findViewById(R.id.et_method)).setText(method);
        ((EditText)findViewById(R.id.et_nnCommission)).setText(nnCommission);
        
        // The label mirrors the flag; the popup later changes both together.
        if(isGroupRule)
        {
        	tvIsGroupRule.setText("翻倍");
        }
        else
        {
        	tvIsGroupRule.setText("不翻倍");
        }
        tvIsGroupRule.setOnClickListener(this);
        
        // Each case marks its last visible field with IME_ACTION_DONE so the keyboard offers Done
        // on the final input. Case 0 and case 3 reuse the same min/max row with different hints.
        // Case 4 and unknown values show no extra rows.
        switch(gameOption)
        {
        case 0:
        	ll_hbMoney.setVisibility(View.VISIBLE);
        	((EditText)findViewById(R.id.et_hbMinMoney)).setHint("最小金额");
        	((EditText)findViewById(R.id.et_hbMaxMoney)).setHint("最大金额");
        	ll_hbDivCount.setVisibility(View.VISIBLE);
        	ll_hbReparations.setVisibility(View.VISIBLE);
        	
        	((EditText)findViewById(R.id.et_hbReparations)).setImeOptions(EditorInfo.IME_ACTION_DONE);
        	break;
        case 1:
        	ll_hbDivCount.setVisibility(View.VISIBLE);
        	ll_jlMoney.setVisibility(View.VISIBLE);
        	ll_hbMethod.setVisibility(View.VISIBLE);
        	
        	((EditText)findViewById(R.id.et_method)).setImeOptions(EditorInfo.IME_ACTION_DONE);
        	break;
        case 2:
        	ll_hbMethod.setVisibility(View.VISIBLE);
        	((EditText)findViewById(R.id.et_method)).setImeOptions(EditorInfo.IME_ACTION_DONE);
        	break;
        case 3:
        	ll_hbMoney.setVisibility(View.VISIBLE);
        	((EditText)findViewById(R.id.et_hbMinMoney)).setHint("台面最小金额");
        	((EditText)findViewById(R.id.et_hbMaxMoney)).setHint("台面最大金额");
        	ll_nnCommission.setVisibility(View.VISIBLE);
        	ll_isGroupRule.setVisibility(View.VISIBLE);
        	
        	((EditText)findViewById(R.id.et_nnCommission)).setImeOptions(EditorInfo.IME_ACTION_DONE);
        	break;
        case 4:
        default:
        	break;
        }
    }
    
	/**
	 * The back button closes without setting a result; the confirm button validates then returns;
	 * the option row opens the option picker; the label opens the doubling popup.
	 */
	@Override
	public void onClick(View v) {
		// failed validation leaves this switch without returning a result
		clickSwitch:
		switch (v.getId()) {
		case R.id.btnBack:
			finish();
			break;
		case R.id.btnOption:
		{
            // Each case reads only the fields its option uses, trims them, and stops at the first
            // failing check with a toast, so the user sees one problem at a time. Options with no
            // case skip validation and return the stored values unchanged.
            switch (gameOption)
            {
            case 0://扫雷
                hbMinMoney = ((EditText)findViewById(R.id.et_hbMinMoney)).getText().toString().trim();
                if(!MyUtil.isValid(hbMinMoney))
                {
                    displayToastShort("请输入最小金额");
                    break clickSwitch;
                }
                
                hbMaxMoney = ((EditText)findViewById(R.id.et_hbMaxMoney)).getText().toString().trim();
                if(!MyUtil.isValid(hbMaxMoney))
                {
                    displayToastShort("请输入最大金额");
                    break clickSwitch;
                }
               
                // Both bounds must be positive and min strictly below max: min "5" with max "3"
                // fails because 5 >= 3, and min "5" with max "5" fails too.
                if(MyUtil.getDoubleFromString(hbMinMoney) <= 0 ||
                        MyUtil.getDoubleFromString(hbMaxMoney) <= 0 ||
                        MyUtil.getDoubleFromString(hbMinMoney) >= MyUtil.getDoubleFromString(hbMaxMoney))
                {
                    displayToastShort("请输入正确的红包金额范围");
                    break clickSwitch;
                }
                
                hbDivCount = ((EditText)findViewById(R.id.et_hbDivCount)).getText().toString().trim();
                if(!MyUtil.isValid(hbDivCount))
                {
                    displayToastShort("请输入红包几包");
                    break clickSwitch;
                }
                // The packet count must parse to a positive integer, so "0" or "-2" is rejected
                // even though it passed the emptiness check.
                if(MyUtil.getIntFromString(hbDivCount) <= 0)
                {
                    displayToastShort("请输入正确的红包几包值");
                    break clickSwitch;
                }
                
                hbReparations = ((EditText)findViewById(R.id.et_hbReparations)).getText().toString().trim();
                if(!MyUtil.isValid(hbReparations))
                {
                    displayToastShort("请输入红包几倍");
                    break clickSwitch;
                }
                // The multiplier is parsed as a double, so a fractional value such as "1.5" passes
                // while "0" does not.
                if(MyUtil.getDoubleFromString(hbReparations) <= 0)
                {
                    displayToastShort("请输入正确的红包几倍值");
                    break clickSwitch;
                }
                break;
            // Requires a positive count, a positive amount and a non-empty method text; the method
            // text has no format check.
            case 1:
                hbDivCount = ((EditText)findViewById(R.id.et_hbDivCount)).getText().toString().trim();
                if(!MyUtil.isValid(hbDivCount))
                {
                    displayToastShort("请输入红包几包");
                    break clickSwitch;
                }
                if(MyUtil.getIntFromString(hbDivCount) <= 0)
                {
                    displayToastShort("请输入正确的红包几包值");
                    break clickSwitch;
                }
                
                money = ((EditText)findViewById(R.id.et_money)).getText().toString().trim();
                if(!MyUtil.isValid(money))
                {
                    displayToastShort("请输入红包金额");
                    break clickSwitch;
                }
                if(MyUtil.getDoubleFromString(money) <= 0)
                {
                    displayToastShort("请输入正确的红包金额");
                    break clickSwitch;
                }
                
                method = ((EditText)findViewById(R.id.et_method)).getText().toString().trim();
                if(!MyUtil.isValid(method))
                {
                    displayToastShort("请输入玩法");
                    break clickSwitch;
                }
                break;
            // Only a non-empty method text is required here.
            case 2:
                method = ((EditText)findViewById(R.id.et_method)).getText().toString().trim();
                if(!MyUtil.isValid(method))
                {
                    displayToastShort("请输入玩法");
                    break clickSwitch;
                }
                break;
            case 3://牛牛
                hbMinMoney = ((EditText)findViewById(R.id.et_hbMinMoney)).getText().toString().trim();
                if(!MyUtil.isValid(hbMinMoney))
                {
                    displayToastShort("请输入台面最小金额");
                    break clickSwitch;
                }
                
                hbMaxMoney = ((EditText)findViewById(R.id.et_hbMaxMoney)).getText().toString().trim();
                if(!MyUtil.isValid(hbMaxMoney))
                {
                    displayToastShort("请输入台面最大金额");
                    break clickSwitch;
                }
               
                // Same range rule as case 0, applied to the table amounts.
                if(MyUtil.getDoubleFromString(hbMinMoney) <= 0 ||
                        MyUtil.getDoubleFromString(hbMaxMoney) <= 0 ||
                        MyUtil.getDoubleFromString(hbMinMoney) >= MyUtil.getDoubleFromString(hbMaxMoney))
                {
                    displayToastShort("请输入正确的台面金额范围");
                    break clickSwitch;
                }
                
                nnCommission = ((EditText)findViewById(R.id.et_nnCommission)).getText().toString().trim();
                if(!MyUtil.isValid(nnCommission))
                {
                    displayToastShort("请输入佣金");
                    break clickSwitch;
                }
                // The commission must be positive; no upper bound is enforced.
                if(MyUtil.getDoubleFromString(nnCommission) <= 0)
                {
                    displayToastShort("请输入正确的佣金值");
                    break clickSwitch;
                }
                
                break;
            default:
                break;
            }

            // Every field is returned whatever the option, so fields the current option does not
            // use carry whatever was loaded or left empty by the last option change.
            Intent intent = new Intent();
            intent.putExtra("gameOption", gameOption);
            
            intent.putExtra("hbMinMoney", hbMinMoney);
            intent.putExtra("hbMaxMoney", hbMaxMoney);
            intent.putExtra("hbDivCount", hbDivCount);
            intent.putExtra("hbReparations", hbReparations);
            intent.putExtra("money", money);
            intent.putExtra("method", method);
            intent.putExtra("nnCommission", nnCommission);
            intent.putExtra("isGroupRule", isGroupRule);
            
            // The caller's onActivityResult needs to see RESULT_OK before it reads these extras.
            setResult(RESULT_OK, intent);
    
            finish();
		}
			break;
        case R.id.ll_gameOption:
        	// Request 720 is matched in onActivityResult; the current option is passed so the
        	// picker can show it.
        	startActivityForResult(new Intent(mContext, gameSelectActivity.class).putExtra("gameOption", gameOption), 720);
            break;
        case R.id.tvIsGroupRule:
        	showPopupMenu(v);
        	break;
        case R.id.ll_rule:
        	// Request 110 is matched in onActivityResult to update the rule label from the
        	// returned ruleCount.
        	startActivityForResult(new Intent(mContext, ruleSettingActivity.class).putExtra("groupId", groupId).putExtra("gameOption", gameOption), 110);
        	break;
		default:
			break;
		}

    }
	
    /**
     * Only RESULT_OK results are handled; the super call sits inside that check, so cancelled
     * results are not passed on to the base class.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if(resultCode == Activity.RESULT_OK)
        {
            switch (requestCode) {
            case 720:
            	// A new option gives the shared fields a different meaning, so all values and the
            	// doubling flag are reset before resetView redraws the rows for it.
            	gameOption = data.getIntExtra("gameOption", gameSelectActivity.gameOption_saolei);
            	hbMinMoney = "";
            	hbMaxMoney = "";
            	hbDivCount = "";
            	hbReparations = "";
            	money = "";
            	method = "";
            	nnCommission = "";
            	isGroupRule = false;
            	resetView();
            	break;
            case 110:
            	// Here the result intent is null-checked; ruleCount 0 yields the not-set label and
            	// any other count the set label.
            	if(data != null)
            	{
            		ruleCount = data.getIntExtra("ruleCount", 0);
            		if(ruleCount == 0)
            		{
            			((TextView)findViewById(R.id.tv_rule)).setText("未设置");
            		}
            		else
            		{
            			((TextView)findViewById(R.id.tv_rule)).setText("已设置");
            		}
            	}
            	break;
            }
            
            super.onActivityResult(requestCode, resultCode, data);
        }
    }
     
    /**
     * Clearing first keeps repeated calls from adding duplicates. Value "1" is the doubling choice
     * and "2" the non-doubling one; only "1" is tested when a choice is made.
     */
    private void setArrayPopUpList()
    {
        arrTypeItems.clear();
        
        LogTypeItem item = new LogTypeItem();
        item.typeId = "0";
        item.typeName = "翻倍";
        item.typeValue = "1";
        arrTypeItems.add(item);
        
        item = new LogTypeItem();
        item.typeId = "1";
        item.typeName = "不翻倍";
        item.typeValue = "2";
        arrTypeItems.add(item);
    }

    /**
     * Each popup entry's tag is built as typeName-typeValue so the callback can recover both the
     * label text and the value. The padded spaces only affect the shown text.
     */
    private void showPopupMenu(View view)
    {
        ArrayList<PopUpItem> arrItems = new ArrayList<PopUpItem>();
        for(int i=0;i<arrTypeItems.size();i++)
        {
            arrItems.add(new PopUpItem("  "+arrTypeItems.get(i).typeName+" ", 0, arrTypeItems.get(i).typeName+"-"+arrTypeItems.get(i).typeValue));
        }
        
        View mPopUpView = LayoutInflater.from(mContext).inflate(R.layout.lyt_popup_main, null); 
        MyPopUpWindow pWindow = new MyPopUpWindow(mContext, mPopUpView,
                (byte) 7, arrItems, 
                new MyPopUpWindow.OnPopupLtn(){

                    @Override
                    public void onSelPopItem(String content, byte popUpType) {
                        // tag format: "name-value"
                        String[] items = content.split("-");
                        // For "翻倍-1" the split gives ["翻倍", "1"], so isGroupRule becomes true and
                        // the label shows "翻倍"; a tag with fewer than two parts changes nothing.
                        if(items.length >= 2)
                        {
                        	isGroupRule = "1".equals(items[1]) ? true : false;
                            ((TextView)findViewById(R.id.tvIsGroupRule)).setText(items[0]);
                        }
                        
                    }

            });
        
        // Opens the popup below the tapped label, shifted 10 pixels along x.
        pWindow.showAsDropDown(view, 10, 0, false);
    }
    
}

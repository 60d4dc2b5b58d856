/*
 * A dialog for editing one rule: name, value and money fields plus a hidden value. Callers fill
 * ruleName, ruleValue, ruleMoney, ruleHiddenValue and gameOption before showing it, because
 * initView copies them into the views in onCreate. Callers read the results back from the public
 * views in their own OK and cancel listeners. When gameOption equals
 * gameSelectActivity.gameOption_nn, the name and value fields stop taking typed input, and tapping
 * the name opens a popup built from five fixed entries. A choice in that popup fills the name, the
 * description and the hidden value together.
 */
package com.star.weiyoushejiao;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

import org.selrivo.items.LogTypeItem;
import org.selrivo.widget.MyPopUpWindow;
import org.selrivo.widget.PopUpItem;

public class hbRuleDialog extends Dialog {

	public EditText etRuleMoney;
	public EditText etRuleName;
	public EditText etRuleValue;
	public LinearLayout ll_ruleValue;
	public TextView tvContent;
	public TextView tvHiddenRuleValue;
	public TextView tvRuleMoney;
	
	public ImageLoader imageLoader = ImageLoader.getInstance();
	Context mContext;
	public int groupId = 0;
	public int gameOption = 0;
	public int ruleId = 0;
	public String ruleName = "";
	public String ruleValue = "";
	public String ruleMoney = "";
	public String ruleHiddenValue = "";
	
    /**
     * Both listeners come from the caller and are attached directly to the confirm and cancel
     * buttons. Nothing in this dialog dismisses it on either tap.
     */
    private View.OnClickListener mOkListener = null;
    private View.OnClickListener mCancelListener = null;
    ArrayList<LogTypeItem> arrTypeItems = new ArrayList<LogTypeItem>();
    	
	public hbRuleDialog(Context context, View.OnClickListener okListner, View.OnClickListener cancelListner) {
		super(context, R.style.Theme_Transparent);
		mContext = context;
		
        mOkListener = okListner;
        mCancelListener = cancelListner;
	}
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dlg_hb_rule);
		
		initView();
		setArrayPopUpList();
	}
	
	private void initView(){
		tvRuleMoney = (TextView)this.findViewById(R.id.tvRuleMoney);
		tvContent = (TextView)this.findViewById(R.id.tvContent);
		tvHiddenRuleValue = (TextView)this.findViewById(R.id.tvHiddenRuleValue);
		etRuleName = (EditText)this.findViewById(R.id.etRuleName);
		etRuleName.setText(ruleName);
		etRuleName.clearFocus();
		etRuleValue = (EditText)this.findViewById(R.id.etRuleValue);
		etRuleValue.setText(ruleValue);
		etRuleValue.clearFocus();
		etRuleMoney = (EditText)this.findViewById(R.id.etRuleMoney);	
		etRuleMoney.setText(ruleMoney);
		etRuleMoney.clearFocus();
		tvHiddenRuleValue.setText(ruleHiddenValue);
		ll_ruleValue = (LinearLayout)this.findViewById(R.id.ll_ruleValue);

		if(gameOption==gameSelectActivity.gameOption_nn){//牛牛
			// A non-focusable field cannot take keyboard input, so in this mode the name and value
			// change only through the popup.
			etRuleName.setFocusable(false); 
			etRuleValue.setFocusable(false); 
			tvContent.setText("牛牛翻倍设置");
			tvRuleMoney.setText("倍数");
			etRuleMoney.setHint("请输入倍数");

			etRuleName.setOnClickListener(new View.OnClickListener() {
				public void onClick(View view){
					showPopupMenu(view);
	            }
	        });
		}
		
		this.findViewById(R.id.btn_confirm_ok).setOnClickListener(mOkListener);
		this.findViewById(R.id.btn_confirm_no).setOnClickListener(mCancelListener);
	}
	
	/**
	 * Fixed popup entries. Each typeValue is the part that ends up in tvHiddenRuleValue and
	 * ruleHiddenValue.
	 */
	private void setArrayPopUpList(){
		arrTypeItems.clear();
		
        LogTypeItem it1 = new LogTypeItem();
        it1.typeId = "0";
        it1.typeName = "牛7";
        it1.typeValue =  "7";
        it1.typeValueString = "小数点后面是7";
        arrTypeItems.add(it1);
        
        LogTypeItem it2 = new LogTypeItem();
        it2.typeId = "1";
        it2.typeName = "牛8";
        it2.typeValue =  "8";
        it2.typeValueString = "小数点后面是8";
        arrTypeItems.add(it2);
        
        LogTypeItem it3 = new LogTypeItem();
        it3.typeId = "2";
        it3.typeName = "牛9";
        it3.typeValue =  "9";
        it3.typeValueString = "小数点后面是9";
        arrTypeItems.add(it3);
        
        LogTypeItem it4 = new LogTypeItem();
        it4.typeId = "3";
        it4.typeName = "牛牛";
        it4.typeValue =  "10";
        it4.typeValueString = "小数点后面起来是整数";
        arrTypeItems.add(it4);
        
        LogTypeItem it5 = new LogTypeItem();
        it5.typeId = "4";
        it5.typeName = "一对";
        it5.typeValue =  "99";
        it5.typeValueString = "小数点后面是一对";
        arrTypeItems.add(it5);
	}
	
	private void showPopupMenu(View v){
		ArrayList<PopUpItem> arrItems = new ArrayList<PopUpItem>();
		
		for(int nIdx=0;nIdx<arrTypeItems.size();nIdx++){
				// The tag format is name-value-description, and the listener below splits it on
				// '-'. None of the three parts may therefore contain '-'.
				PopUpItem item = new PopUpItem("  "+arrTypeItems.get(nIdx).typeName+" ", 0, arrTypeItems.get(nIdx).typeName+"-"+arrTypeItems.get(nIdx).typeValue+"-"+arrTypeItems.get(nIdx).typeValueString);
				arrItems.add(item);
		}
		
		MyPopUpWindow popup = new MyPopUpWindow(mContext, LayoutInflater.from(mContext).inflate(R.layout.lyt_popup_main, null), (byte) 7, arrItems,
					new MyPopUpWindow.OnPopupLtn() {
						public void onSelPopItem(String tag, byte popUpType) {
							// For example, the tag 牛8-8-小数点后面是8 splits into 牛8 for the name field,
							// 8 for the hidden view and ruleHiddenValue, and the description for
							// the value field.
							String[] item = tag.split("-");
							if(item.length>=2){
								etRuleName.setText(item[0]);
								etRuleValue.setText(item[2]);
								tvHiddenRuleValue.setText(item[1]);
								ruleHiddenValue = item[1];
							}
						}
					});
		popup.showAsDropDown(v,0,0,false);
	}
	
	
	
    @Override
    public void onBackPressed() {
    	dismiss();
    }
}

/*
 * Lets the user add a withdrawal account of one of three kinds (bank card, WeChat or Alipay) and
 * posts it to the server. The spinner sets txType to 9, 10 or 11, and setView shows only the
 * matching input panel. Picking a bank happens in bankListActivity, whose result fills ubBankId
 * through onActivityResult. On submit, setUserBank checks only the fields of the chosen kind, then
 * posts every field together with the default flag. The thread flag guards the request, and the
 * handler clears it when the reply arrives.
 */
package com.star.weiyoushejiao;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

import org.selrivo.base.MyBaseActivity;
import org.selrivo.base.MyHttpConnection;
import org.selrivo.base.MyUtil;
import org.selrivo.items.BankItem;

public class tixianAddModeActivity extends MyBaseActivity implements View.OnClickListener{
    private Spinner spinner;     
    private List<String> data_list;     
    private ArrayAdapter<String> arr_adapter; 
    LinearLayout ll_bank_card;
    LinearLayout ll_weixin;
    LinearLayout ll_zhifubao;
    LinearLayout ll_default;
    TextView tv_sel_bank;
    EditText et_sel_city;
    EditText et_card_no;
    EditText et_account_name;
    EditText et_weixin_account;
    EditText et_zhifubao_account;
    EditText et_zhifubao_name;
    
    /**
     * Empty until a bank comes back from bankListActivity; for a bank card, setUserBank refuses to
     * submit while it is still empty.
     */
    String ubBankId = "";
    String ubBankName = "";
    /**
     * Starts at 0, which matches no branch in setView or setUserBank; only a spinner selection
     * gives it a working value.
     */
    int txType = 0;
    /**
     * Flipped by each tap on ll_default and sent as isDefault, 1 when true and 0 when false.
     */
    boolean defaultType = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tixian_add_mode);
        
        InitView();
    }
    
    private void InitView(){
        //获取页面头
        RelativeLayout btnBack = (RelativeLayout) findViewById(R.id.btnBack);
        btnBack.setOnClickListener(this);
        ((TextView)findViewById(R.id.tvTitle)).setText("添加提现方式");
        
        spinner = (Spinner) findViewById(R.id.spinner);   
        //数据     
        data_list = new ArrayList<String>();     
        data_list.add("银行卡");     
        data_list.add("微信");
        data_list.add("支付宝");
   
        //适配器     
        arr_adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, data_list);     
        //设置样式     
        arr_adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);     
        //加载适配器     
        spinner.setAdapter(arr_adapter);
        
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				// Spinner positions 0, 1 and 2 become the server codes 9, 10 and 11, in the order
				// of data_list. For example, picking "微信" at position 1 gives txType 10.
				txType = position+9;
				setView();
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
        	
        });
        
        ll_bank_card = (LinearLayout)findViewById(R.id.ll_bank_card);
        ll_weixin = (LinearLayout)findViewById(R.id.ll_weixin);
        ll_zhifubao = (LinearLayout)findViewById(R.id.ll_zhifubao);
        ll_default = (LinearLayout)findViewById(R.id.ll_default);

    	tv_sel_bank = (TextView)findViewById(R.id.tv_sel_bank);
        et_sel_city = (EditText)findViewById(R.id.et_sel_city);
        et_card_no = (EditText)findViewById(R.id.et_card_no);
        et_account_name = (EditText)findViewById(R.id.et_account_name);
        et_weixin_account = (EditText)findViewById(R.id.et_weixin_account);
        et_zhifubao_account = (EditText)findViewById(R.id.et_zhifubao_account);
        et_zhifubao_name = (EditText)findViewById(R.id.et_zhifubao_name);

        ll_default.setOnClickListener(this);
		findViewById(R.id.ll_sel_bank).setOnClickListener(this);
		findViewById(R.id.btn_add).setOnClickListener(this);
    }
    
    /**
     * Shows exactly one of the three panels for codes 9 to 11; any other value leaves the
     * visibility as it was.
     */
    void setView(){
    	if(txType==9){
    		ll_bank_card.setVisibility(View.VISIBLE);
    		ll_weixin.setVisibility(View.GONE);
    		ll_zhifubao.setVisibility(View.GONE);
    	}else if(txType==10){
    		ll_bank_card.setVisibility(View.GONE);
    		ll_weixin.setVisibility(View.VISIBLE);
    		ll_zhifubao.setVisibility(View.GONE);
    	}else if(txType==11){
    		ll_bank_card.setVisibility(View.GONE);
    		ll_weixin.setVisibility(View.GONE);
    		ll_zhifubao.setVisibility(View.VISIBLE);
    	}
    }
    
    @SuppressLint("HandlerLeak")
	private Handler handler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            int type = msg.getData().getInt("type");
            int state = msg.getData().getInt("state");
            String extraInfo = msg.getData().getString("extraInfo");
            // The flag is cleared before the result is checked, so a failed submit does not block
            // the next tap on the add button.
            setThread_flag(false);
            hideProgress();
            if (CheckHttpReturn(mContext, state))
            {
                // Only setUserBank with state 0 closes the screen. Any other result keeps the form
                // so the user can retry.
                switch (type){
	                case MyHttpConnection.setUserBank:
	                    if (state == MyHttpConnection.NET_RESULT_OK) 
	                    {
	                        displayToastShort("添加成功");
	                        finish();
	                    } 
	                    break;
	                default:
	                	break;
                }
            }
        }
    };
    
    /**
     * Reads every input field whatever the chosen kind, so that the request can carry all of them.
     */
    void setUserBank(){
    	String ubBchName = et_sel_city.getText().toString().trim();

        String ubAccNumber = et_card_no.getText().toString().trim();
    	String ubAccName = et_account_name.getText().toString().trim();
 
        String uwAccNumber = et_weixin_account.getText().toString().trim();

        String uzAccNumber = et_zhifubao_account.getText().toString().trim();
        String uzAccName = et_zhifubao_name.getText().toString().trim();
        
        // Only the fields of the selected kind are required, and each check stops at the first
        // empty field with a toast. An empty WeChat field, for instance, does not matter while
        // txType is 9.
        if(txType==9){
        	if("".equals(ubBankId)){
        		displayToastShort("请选择银行");
        		return;
        	}
        	if("".equals(ubBchName)){
        		displayToastShort("请输入开户行城市");
        		return;
        	}
        	if("".equals(ubAccNumber)){
        		displayToastShort("请输入银行卡卡号");
        		return;
        	}
        	if("".equals(ubAccName)){
        		displayToastShort("请输入账号姓名");
        		return;
        	}
        }else if(txType==10){
        	if("".equals(uwAccNumber)){
        		displayToastShort("请输入微信账号");
        		return;
        	}
        }else if(txType==11){
        	if("".equals(uzAccNumber)){
        		displayToastShort("请输入支付宝号");
        		return;
        	}
        	if("".equals(uzAccName)){
        		displayToastShort("请输入支付宝名字");
        		return;
        	}
        }
        // While a request is in flight the flag stays true, so repeated taps on add send only one
        // post until the handler resets it.
        if (!getThread_flag())
        {
            setThread_flag(true);
            MyHttpConnection con = new MyHttpConnection();
            RequestParams param = new RequestParams();
            // Fields of the kinds not chosen are still sent, holding whatever the hidden inputs
            // contain, which is often an empty string.
            param.put("txType", txType +"");
            param.put("ubBankId", ubBankId);
            param.put("ubBchName", ubBchName);
            param.put("ubAccName", ubAccName);
            param.put("ubAccNumber", ubAccNumber);
            param.put("uwAccNumber", uwAccNumber);
            param.put("uzAccNumber", uzAccNumber);
            param.put("uzAccName", uzAccName);
            param.put("isDefault", (defaultType?1:0) +"");
            con.post(this, MyHttpConnection.setUserBank, param, handler);
            showProgress();
        }
    }

	@Override
	public void onClick(View v)
	{
        switch (v.getId()) {
		case R.id.ll_sel_bank:
			// Request code 903 is matched in onActivityResult to accept the chosen bank.
			startActivityForResult(new Intent(mContext, bankListActivity.class), 903);
			break;
		case R.id.ll_default:
			defaultType = !defaultType;
			// Marking the view as selected lets the layout show the toggled state of the default
			// flag.
			ll_default.setSelected(defaultType);
			break;
		case R.id.btn_add:
			setUserBank();
			break;
		case R.id.btnBack:
			finish();
			break;
		default:
			break;
		}
	}

    @Override  
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {  
        super.onActivityResult(requestCode, resultCode, data);  
        // Results with any other code, such as a cancelled bank picker, leave the current bank
        // choice unchanged.
        if ( resultCode == RESULT_OK) 
        {  
        	switch (requestCode) {
			case 903:
	    		BankItem info = data.getParcelableExtra("info");
	    		if(info != null){
	    			// The id is what gets submitted; the name is only shown in tv_sel_bank.
	    			ubBankId = MyUtil.getStrFromObj(info.bankId);
	    			ubBankName = MyUtil.getStrFromObj(info.bankName);
	    			tv_sel_bank.setText(ubBankName);
	    		}
				break;
			default:
				break;
			}
        }
    }
}

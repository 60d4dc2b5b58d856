/*
 * Checks that the user controls a phone number before a password is set. The code button posts the
 * number and, on success, starts the same one-second countdown used on the register screen. Next
 * checks only that the phone is well formed and a code was typed; the code itself is not checked
 * here. The phone, code and call_type are passed to wodePassSetActivity. When that screen returns
 * RESULT_OK for request 720, this one closes as well.
 */
package com.star.weiyoushejiao;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;

import org.selrivo.base.MyBaseActivity;
import org.selrivo.base.MyHttpConnection;
import org.selrivo.base.MyUtil;

public class zVerifyActivity  extends MyBaseActivity implements View.OnClickListener
{

    private EditText etPhoneNumber;// 手机
    private EditText etVerifyCode; // 验证码
    private TextView tvbtn_GetCode;   //获取验证码

    private BroadcastReceiver smsReceiver;
    private String phone;
    private String code = "86";
    private int count;
    boolean isPressedBack = false;
    private int call_type = 1;
    private boolean isVerify = false;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.z_verify_activity);

        // The caller chooses call_type; if it is missing, TYPE_PASS_LOGIN is used. The value is
        // passed on unchanged to the next screen.
        call_type = getIntent().getIntExtra("call_type",TYPE_PASS_LOGIN);

        InitView();

        isVerify = false;

    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        timerHandler.removeMessages(11); // the countdown ends with the screen
    }


    private void InitView()
    {
        RelativeLayout btnBack = (RelativeLayout) findViewById(R.id.btnBack);
        btnBack.setOnClickListener(this);
        TextView tvTitle = (TextView) findViewById(R.id.tvTitle);
        tvTitle.setText("验证");

        Button btn = (Button) findViewById(R.id.btnRegister);
        btn.setOnClickListener(this);

        tvbtn_GetCode = (TextView) findViewById(R.id.tvbtn_GetCode);
        tvbtn_GetCode.setOnClickListener(this);

        etPhoneNumber = (EditText) findViewById(R.id.etPhoneNumber);
        etVerifyCode = (EditText) findViewById(R.id.etVerifyCode);

    }//End InitView()


    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.btnBack: // 返回
                finish();
                break;

            // While isVerify is true the countdown is running, and a click does nothing.
            case R.id.tvbtn_GetCode:  //获取验证码
                if (isVerify == false)
                {
                    sendSMS();
                }

                break;

            case R.id.btnRegister:  //下一步
                goNext();
                break;


            default:
                break;
        }
    }//End onClick

    /**
     * An empty number and a badly formed number each get their own message. Only a valid number is
     * posted, and the reply comes back through handler tagged sendSms.
     */
    private void sendSMS()
    {
        String phone = this.etPhoneNumber.getText().toString().trim();
        if (phone.equals(""))
        {
            displayToastShort("请输入手机号！");
        }
        else if (!MyUtil.isMobileNO(phone))
        {
            displayToastShort("请输入正确的手机号！");
        }
        else
        {
            //获取验证码
            MyHttpConnection con = new MyHttpConnection();
            RequestParams params = new RequestParams();
            params.put("type", "0");
            params.put("phone", phone);
            con.post(this, MyHttpConnection.sendSms, params, handler);
        }
    }//End sendSMS

    /**
     * Count starts at 181 and the first tick comes at once, so the label goes 180, 179 and so on.
     * The button is enabled again after about 180 seconds.
     */
    private void onTimeCounter()
    {
        tvbtn_GetCode.setEnabled(false);    //Time Counter
        String strTxt = "180秒内";
        tvbtn_GetCode.setText(strTxt);

        count = 181;
        timerHandler.sendEmptyMessage(11);
    }

    /**
     * INVISIBLE hides the button but keeps its space in the layout; the countdown state is reset
     * as on the register screen.
     */
    private void onTimerCancel()
    {

        if (timerHandler != null)
        {
            try
            {
                isVerify = false;

                tvbtn_GetCode.setVisibility(View.INVISIBLE);
                timerHandler.removeMessages(11);
            }
            catch (Exception ex)
            {
            }
        }
    }//End onTimer_Cancel



    /**
     * At zero it also overwrites the saved "verifyCode" preference, just as the register screen
     * does.
     */
    @SuppressLint("HandlerLeak")
    Handler timerHandler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            if (msg.what == 11)
            {
                count--;
                if (count <= 0)
                {
                    isVerify = false;

                    tvbtn_GetCode.setEnabled(true); // 重新启用发生按钮
                    tvbtn_GetCode.setText("获取验证码");

                    MyUtil.putStringPreferences(mContext, "verifyCode", "");

                    removeMessages(11);
                }
                else
                {
                    String strTxt = count + "秒后重发";
                    tvbtn_GetCode.setText(strTxt);
                    sendEmptyMessageDelayed(11, 1000);
                }
            }
        }
    };//End timerHandler

    @SuppressLint("HandlerLeak")
    public Handler handler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            int type = msg.getData().getInt("type");
            int state = msg.getData().getInt("state");

            // Cleared for every reply, whether or not CheckHttpReturn lets it through.
            setThread_flag(false);

            //handle message
            if (CheckHttpReturn(mContext, state))
            {
                // Only code-request replies (sendSms) are handled here; any other type is ignored.
                switch (type)
                {
                    case MyHttpConnection.sendSms: //获取验证码
                    {
                        if (state == MyHttpConnection.NET_RESULT_OK)
                        {

                            // isVerify is set before the countdown starts, so the code button
                            // stays inert until the countdown resets it.
                            isVerify = true;

                            onTimeCounter();

                            displayToastShort("验证码发送成功。");
                        }
                    }
                    break;
                    default:
                        break;
                }
            }////end if (CheckHttpReturn(mContext,state))
        }
    };//End handler

    /**
     * Performs only local checks: phone present, phone format, then a non-empty code. For example,
     * a valid phone with a code of spaces trims to "" and is rejected.
     */
    private void goNext(){

        if (etPhoneNumber.getText().toString().equals(""))
        {
            displayToastShort("请输入手机号！");
            return;
        }
        else if (!MyUtil.isMobileNO(etPhoneNumber.getText().toString().trim()))
        {
            displayToastShort("请输入正确的手机号！");
            return;
        }

        if (etVerifyCode.getText().toString().trim().equals(""))
        {
            displayToastShort("请输入验证号！");
            return;
        }

        Intent it = new Intent(mContext,wodePassSetActivity.class);
        it.putExtra("call_type",call_type);
        it.putExtra("phoneNum",etPhoneNumber.getText().toString().trim());
        it.putExtra("smsCode",etVerifyCode.getText().toString().trim()); //验证码
        // The request code 720 must match the one checked in onActivityResult.
        startActivityForResult(it,720);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Any other result, such as the user pressing Back on the password screen, leaves this
        // screen open for another try.
        if(requestCode==720&&resultCode == RESULT_OK){
            finish();
        }

        super.onActivityResult(requestCode, resultCode, data);
    }
}

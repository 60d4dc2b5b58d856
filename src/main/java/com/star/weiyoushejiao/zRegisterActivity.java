/*
 * Runs a phone-number registration screen. The code button posts the number to the server. A
 * successful reply sets isVerify and starts a one-second countdown on timerHandler, which keeps
 * the button disabled. The register button checks every field and posts them with the device id.
 * Both requests answer through the shared handler, which clears the thread flag set before each
 * post. A successful registration stores the returned user, starts the chat login with that user's
 * id, and broadcasts a close request for the login screen. The main screen opens only once the
 * chat login succeeds.
 */
package com.star.weiyoushejiao;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.hyphenate.EMCallBack;
import com.hyphenate.chat.EMClient;
import com.hyphenate.easeui.utils.EaseCommonUtils;
import com.loopj.android.http.RequestParams;
import com.star.chatuidemo.DemoHelper;
import com.star.chatuidemo.db.DemoDBManager;

import org.json.simple.JSONObject;
import org.json.simple.JSONValue;
import org.selrivo.base.MD5;
import org.selrivo.base.MyBaseActivity;
import org.selrivo.base.MyGlobal;
import org.selrivo.base.MyHttpConnection;
import org.selrivo.base.MyUtil;

/**
 * Registration screen: requests an SMS code (sendSms), registers the phone (registerUser), then
 * logs into the chat service and opens the main screen.
 */
public class zRegisterActivity  extends MyBaseActivity implements View.OnClickListener
{

    private static final String TAG = zRegisterActivity.class.getSimpleName();
    private EditText etPhoneNumber;// 手机
    private EditText etVerifyCode; // 验证码
    private EditText etPassword;//登录密码
    private EditText etConfirmPass;//确认密码
    private EditText etTuijianMa;//推荐码
    private TextView tvbtn_GetCode;   //获取验证码

    private String phone;
    private String code = "86";
    /**
     * Seconds left on the resend countdown, lowered by one on each timer message.
     */
    private int count;
    boolean isPressedBack = false;
    private int call_type = 1;
    /**
     * True from a successful code reply until the countdown reaches zero; while true, clicks on
     * the code button do nothing.
     */
    private boolean isVerify = false;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.z_register_activity);


        // Must run after setContentView, because findViewById searches the layout inflated there.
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
        tvTitle.setText("注册");

        Button btn = (Button) findViewById(R.id.btnRegister);
        btn.setOnClickListener(this);

        etPassword = (EditText) findViewById(R.id.etPassword);
        etConfirmPass = (EditText) findViewById(R.id.etConfirmPass);
        etTuijianMa = (EditText) findViewById(R.id.etTuijianMa);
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

            case R.id.tvbtn_GetCode:  //获取验证码
                if (isVerify == false)
                {
                    sendSMS();
                }

                break;

            case R.id.btnRegister:  //确认注册
                onRegisterPhone();
                break;


            default:
                break;
        }
    }//End onClick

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
        else if (getThread_flag() == false)
        {
            setThread_flag(true);
            //获取验证码
            MyHttpConnection con = new MyHttpConnection();
            RequestParams params = new RequestParams();
            params.put("type", "0");
            params.put("phone", phone);
            con.post(this, MyHttpConnection.sendSms, params, handler);
        }
    }//End sendSMS


    /**
     * Checks run in a fixed order: phone empty, phone format, code empty, password empty, password
     * length, confirmation empty, confirmation match. The first failure shows a message and
     * returns before any request is made.
     */
    private void onRegisterPhone()
    {
        if (etPhoneNumber.getText().toString().equals(""))
        {
            show_Alert(mContext, "请输入手机号！", null);
            return;
        }

        else if (!MyUtil.isMobileNO(etPhoneNumber.getText().toString()))
        {
            Toast.makeText(mContext, "请输入正确的手机号！", Toast.LENGTH_SHORT).show();
            return;
        }

        if (etVerifyCode.getText().toString().equals(""))
        {
            displayToastShort("请输入验证号！");
            return;
        }

        String str = etPassword.getText().toString().trim();
        if (str.equals(""))
        {
            show_Alert(mContext, "请输入登录密码！", null);
            return;
        }
        else if (str.length() < 6)
        {
            show_Alert(mContext, "密码必须是6位以上的数字，字符组合", null);
            return;
        }
        String rptStr = etConfirmPass.getText().toString().trim();
        if (rptStr.equals(""))
        {
            show_Alert(mContext, "请输入确认密码！", null);
            return;
        }
        else if (!str.equals(rptStr))
        {
            show_Alert(mContext, "两次输入的密码不一样！", null);
            return;
        }

            // The same busy guard as sendSMS; a second tap while a reply is pending posts nothing.
            if (getThread_flag() == false)
            {
                setThread_flag(true);
                // The device id read here is sent with the form as deviceId.
                TelephonyManager telephonyManager = (TelephonyManager) mContext.getSystemService(TELEPHONY_SERVICE);
                myglobal.loginType = MyHttpConnection.LOGIN_TYPE_NORMAL;//普通注册用户

                //注册
                MyHttpConnection con = new MyHttpConnection();
                RequestParams params = new RequestParams();
                params.put("type", "0");
                params.put("phone", etPhoneNumber.getText().toString().trim());//手机
                params.put("smsCode", etVerifyCode.getText().toString().trim());//验证码
                params.put("loginPwd", etPassword.getText().toString().trim());//密码
                params.put("deviceId",telephonyManager.getDeviceId());  //设备识别号imei
                // registerUser is the value the handler switches on to route the reply to the
                // registration branch.
                con.post(this, MyHttpConnection.registerUser, params, handler);
                // The progress indicator is hidden by the handler on any reply, success or not.
                showProgress();
            }


    }//End onRegisterPhone

    /**
     * Starts at 181 and sends a tick at once, so the first tick shows "180秒后重发". Each later tick
     * comes one second after the previous one. The tick that drops count from 1 to 0 re-enables
     * the button about 180 seconds after the start.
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
     * Clears isVerify, removes the button from the layout with GONE and drops any pending tick;
     * any exception in these steps is ignored.
     */
    private void onTimerCancel()
    {

        if (timerHandler != null)
        {
            try
            {
                isVerify = false;

                tvbtn_GetCode.setVisibility(View.GONE);
                timerHandler.removeMessages(11);
            }
            catch (Exception ex)
            {
            }
        }
    }//End onTimer_Cancel



    /**
     * Only messages with what 11 are handled. Each one lowers count and either schedules the next
     * tick or, at zero, restores the button and overwrites the saved "verifyCode" preference.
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

    /**
     * Each reply carries type, state and extraInfo in its data bundle. Progress is hidden and the
     * flag is cleared before anything else, so failed replies also unlock the buttons. A reply is
     * dispatched by type only when CheckHttpReturn returns true.
     */
    @SuppressLint("HandlerLeak")
    public Handler handler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            int type = msg.getData().getInt("type");
            int state = msg.getData().getInt("state");
            String extraInfo = msg.getData().getString("extraInfo");
            hideProgress();
            setThread_flag(false);

            //handle message
            if (CheckHttpReturn(mContext, state))
            {
                switch (type)
                {
                    case MyHttpConnection.sendSms: //获取验证码
                    {
                        if (state == MyHttpConnection.NET_RESULT_OK)
                        {

                            // Set before the countdown starts, so code clicks are ignored until
                            // the countdown resets it.
                            isVerify = true;

                            onTimeCounter();

                            displayToastShort("验证码发送成功。");

                        }
                    }
                    break;
                    case MyHttpConnection.registerUser: //注册
                        if (state == MyHttpConnection.NET_RESULT_OK)
                        {
                            // Must come before loginIMChat, which reads the chat user name from
                            // the user object filled here.
                            setUserInfo(extraInfo);

                            loginIMChat();//登录互聊系统

                            //发送广播关闭登录页面
                            Intent broadIntent = new Intent(MyHttpConnection.CloseDengluActivity);
                            // Sent right after the chat login starts, without waiting for its
                            // result.
                            LocalBroadcastManager.getInstance(mContext).sendBroadcast(broadIntent);
                        }
                        break;

                    default:
                        break;
                }
            }////end if (CheckHttpReturn(mContext,state))
        }
    };//End handler


    //保存注册返回的用户信息
    private void setUserInfo(String extraInfo){
        if(extraInfo!=null&&!extraInfo.equals(""))
        {
            try
            {
                JSONObject jsContentObj = (JSONObject) JSONValue.parse(extraInfo);

                if (jsContentObj != null)
                {
                    // recycle runs before the new properties are set.
                    myglobal.user.recycle();
                    myglobal.user.setPropertys((JSONObject) jsContentObj.get("info"));
                    myglobal.user.setUserPass(etPassword.getText().toString());
                    MyUtil.saveUserAllInfo(mContext);
                }

            }
            catch (Exception ex)
            {
            }
        }
    }

    /**
     * finish removes this screen, so Back from the main screen does not return to the registration
     * form.
     */
    private void goToMain()
    {

        Intent intent = new Intent(mContext, mainActivity.class);
        startActivity(intent);
        finish();

    }


    /**
     * Logs into the EMClient chat service. The user name is the user's id and the password is the
     * MD5 of MyGlobal.IMChatPass, not the password typed on this screen. With no network, or an
     * empty name or password, it shows a toast and returns without logging in.
     */
    private void loginIMChat() {
        if (!EaseCommonUtils.isNetWorkConnected(this)) {
            Toast.makeText(this, R.string.network_isnot_available, Toast.LENGTH_SHORT).show();
            return;
        }
        String currentUsername = myglobal.user.getUserIdx();
        String currentPassword = MD5.getStringMD5(MyGlobal.IMChatPass);

        if (TextUtils.isEmpty(currentUsername)) {
            Toast.makeText(this, R.string.User_name_cannot_be_empty, Toast.LENGTH_SHORT).show();
            return;
        }
        if (TextUtils.isEmpty(currentPassword)) {
            Toast.makeText(this, R.string.Password_cannot_be_empty, Toast.LENGTH_SHORT).show();
            return;
        }



        // close it before login to make sure DemoDB not overlap
        DemoDBManager.getInstance().closeDB();

        // reset current user name before login
        DemoHelper.getInstance().setCurrentUserName(currentUsername);

        final long start = System.currentTimeMillis();
        // call login method
        Log.d(TAG, "EMClient.getInstance().login");
        // The callbacks below put their UI work on the main thread through runOnUiThread.
        EMClient.getInstance().login(currentUsername, currentPassword, new EMCallBack() {

            @Override
            public void onSuccess() {
                Log.d(TAG, "login: onSuccess");


                // ** manually load all local groups and conversation
                EMClient.getInstance().groupManager().loadAllGroups();
                // Groups and conversations are loaded into memory only after a successful login.
                EMClient.getInstance().chatManager().loadAllConversations();

                // update current user's display name for push notifications
                boolean updatenick = EMClient.getInstance().pushManager().updatePushNickname(
                        MyGlobal.currentUserNick.trim());
                // A failed nickname update is only logged and does not stop the login flow.
                if (!updatenick) {
                    Log.e("LoginActivity", "update current user nick fail");
                }

                hideProgress();
                // get user's info
                DemoHelper.getInstance().getUserProfileManager().asyncGetCurrentUserInfo();

                // The success toast and the switch to the main screen run on the UI thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        Toast.makeText(getApplicationContext(), "注册成功", Toast.LENGTH_SHORT).show();
                        goToMain();
                    }
                });
            }

            @Override
            public void onProgress(int progress, String status) {
                Log.d(TAG, "login: onProgress");
            }

            @Override
            public void onError(final int code, final String message) {
                // On a failed chat login the progress is hidden and the server message is shown;
                // this screen stays open.
                runOnUiThread(new Runnable() {
                    public void run() {
                        hideProgress();
                        Toast.makeText(getApplicationContext(), getString(R.string.Login_failed) + message,
                                Toast.LENGTH_SHORT).show();
                    }
                });
            }
        });
    }

}//End Class

/*
 * Both login paths post to the server with the shared handler. On an OK reply the handler sets
 * loginType from the request kind, stores the returned user and logs into the chat service with
 * that user's idx. On success the chat data is loaded, then the main screen opens and this screen
 * closes. The password field is shared state: it is set by the phone login and cleared by the
 * platform login, and setUserInfo saves it with the user.
 */
package com.star.weiyoushejiao;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.PlatformDb;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;

import com.hyphenate.EMCallBack;
import com.hyphenate.chat.EMClient;
import com.hyphenate.easeui.utils.EaseCommonUtils;
import com.loopj.android.http.RequestParams;
import com.star.chatuidemo.DemoHelper;
import com.star.chatuidemo.db.DemoDBManager;

import java.util.HashMap;

import org.json.simple.JSONObject;
import org.json.simple.JSONValue;
import org.selrivo.base.MD5;
import org.selrivo.base.MyBaseActivity;
import org.selrivo.base.MyGlobal;
import org.selrivo.base.MyHttpConnection;
import org.selrivo.base.MyUtil;

/**
 * Login screen: phone and password (loginUser), or a WeChat/QQ account through the share SDK
 * (registerUser type 2), then the chat-service login as zRegisterActivity does it, then the main screen.
 * Leads to registration and to the forgot-password check; registration closes it by broadcast.
 */
public class zLoginActivity extends MyBaseActivity implements View.OnClickListener, PlatformActionListener {
    private EditText etPhoneNumber;
    private EditText etPassword;
    /**
     * Set by the last login attempt and saved by setUserInfo; empty after a platform login.
     */
    private String password = "";

    /**
     * Registration closes this screen by sending the CloseDengluActivity local broadcast.
     */
    private final BroadcastReceiver closeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            finish();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.z_login_activity);
        // The SDK must be initialised before any getPlatform call in thirdLogin.
        ShareSDK.initSDK(mContext);

        etPhoneNumber = (EditText) findViewById(R.id.etPhoneNumber);
        etPassword = (EditText) findViewById(R.id.etPassword);
        findViewById(R.id.btnLogin).setOnClickListener(this);
        findViewById(R.id.btnRegister).setOnClickListener(this);
        findViewById(R.id.tvForgetPassword).setOnClickListener(this);
        findViewById(R.id.lobtn_WeixinLogin).setOnClickListener(this);
        findViewById(R.id.lobtn_TengxunLogin).setOnClickListener(this);

        LocalBroadcastManager.getInstance(mContext).registerReceiver(closeReceiver,
                new IntentFilter(MyHttpConnection.CloseDengluActivity));
    }

    @Override
    protected void onDestroy() {
        // Unregistered here because it was registered in onCreate, for the whole life of the
        // screen.
        LocalBroadcastManager.getInstance(mContext).unregisterReceiver(closeReceiver);
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnLogin:
                onLogin();
                break;
            case R.id.btnRegister:
                startActivity(new Intent(mContext, zRegisterActivity.class));
                break;
            case R.id.tvForgetPassword:
                Intent it = new Intent(mContext, zVerifyActivity.class);
                it.putExtra("call_type", TYPE_PASS_FORGOT);
                startActivity(it);
                break;
            case R.id.lobtn_WeixinLogin:
                thirdLogin(Wechat.NAME);
                break;
            case R.id.lobtn_TengxunLogin:
                thirdLogin(QQ.NAME);
                break;
        }
    }

    private void onLogin() {
        String phone = etPhoneNumber.getText().toString().trim();
        password = etPassword.getText().toString();
        // Checks run in order and show one toast each: phone empty, phone malformed, password
        // empty.
        if (phone.equals("")) {
            displayToastShort("请输入手机号！");
        } else if (!MyUtil.isMobileNO(phone)) {
            displayToastShort("请输入正确的手机号！");
        } else if (password.equals("")) {
            displayToastShort("请输入登录密码！");
        } else if (!getThread_flag()) {
            setThread_flag(true);
            RequestParams params = new RequestParams();
            params.put("phone", phone);
            params.put("loginPwd", password);
            new MyHttpConnection().post(this, MyHttpConnection.loginUser, params, handler);
            showProgress();
        }
    }

    private void thirdLogin(String name) {
        Platform platform = ShareSDK.getPlatform(name);
        platform.setPlatformActionListener(this);
        // The result comes back through onComplete, onError or onCancel on this activity.
        platform.authorize();
    }

    /** The platform signed the user in: the server logs in (or creates) that account, as splash replays it. */
    @Override
    public void onComplete(final Platform platform, int action, HashMap<String, Object> res) {
        // The SDK callback may come on another thread, so the state and the request are handled on
        // the UI thread.
        runOnUiThread(new Runnable() {
            public void run() {
                PlatformDb db = platform.getDb();
                password = "";
                myglobal.thirdPlatform = platform.getName();
                myglobal.thirdOpenId = db.getUserId();
                myglobal.thirdToken = db.getToken();
                myglobal.thirdSecret = db.getTokenSecret();
                myglobal.thirdNName = db.getUserName();
                myglobal.thirdIcon = db.getUserIcon();
                // Gender "m" maps to "1"; anything else, including null, maps to "0".
                myglobal.thirdSex = "m".equals(db.getUserGender()) ? "1" : "0";
                RequestParams params = new RequestParams();
                // Type "2" asks registerUser to log in or create the account tied to this platform
                // id.
                params.put("type", "2");
                params.put("platform", myglobal.thirdPlatform);
                params.put("openId", myglobal.thirdOpenId);
                params.put("token", myglobal.thirdToken);
                params.put("secret", myglobal.thirdSecret);
                params.put("userName", myglobal.thirdNName);
                params.put("userIcon", myglobal.thirdIcon);
                params.put("sex", myglobal.thirdSex);
                new MyHttpConnection().post(zLoginActivity.this, MyHttpConnection.registerUser, params, handler);
                showProgress();
            }
        });
    }

    @Override
    public void onError(Platform platform, int action, final Throwable t) {
        runOnUiThread(new Runnable() {
            public void run() {
                displayToastShort("授权失败：" + t.getMessage());
            }
        });
    }

    @Override
    public void onCancel(Platform platform, int action) {
        runOnUiThread(new Runnable() {
            public void run() {
                displayToastShort("授权取消");
            }
        });
    }

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // MyHttpConnection returns the request kind, the network state and the reply body in
            // the message data.
            int type = msg.getData().getInt("type");
            int state = msg.getData().getInt("state");
            String extraInfo = msg.getData().getString("extraInfo");
            hideProgress();
            // Cleared on every reply, success or failure, so the next login can be sent.
            setThread_flag(false);
            // Goes on only when CheckHttpReturn accepts the state and the state is NET_RESULT_OK.
            if (CheckHttpReturn(mContext, state) && state == MyHttpConnection.NET_RESULT_OK) {
                // A registerUser reply marks a platform login as LOGIN_TYPE_COMBINE; the phone
                // login gets LOGIN_TYPE_NORMAL.
                myglobal.loginType = type == MyHttpConnection.registerUser ? MyHttpConnection.LOGIN_TYPE_COMBINE : MyHttpConnection.LOGIN_TYPE_NORMAL;
                setUserInfo(extraInfo);
                loginIMChat();
            }
        }
    };

    /**
     * Replaces the stored user with the reply's info object and the last password, then saves it
     * all; a reply that parses to null leaves the user as it was.
     */
    private void setUserInfo(String extraInfo) {
        try {
            JSONObject jsContentObj = (JSONObject) JSONValue.parse(extraInfo);
            if (jsContentObj != null) {
                myglobal.user.recycle();
                myglobal.user.setPropertys((JSONObject) jsContentObj.get("info"));
                myglobal.user.setUserPass(password);
                MyUtil.saveUserAllInfo(mContext);
            }
        } catch (Exception ex) {
        }
    }

    private void loginIMChat() {
        if (!EaseCommonUtils.isNetWorkConnected(this)) {
            Toast.makeText(this, R.string.network_isnot_available, Toast.LENGTH_SHORT).show();
            return;
        }
        // The chat-service account name is the app's user idx.
        String currentUsername = myglobal.user.getUserIdx();
        if (TextUtils.isEmpty(currentUsername)) {
            Toast.makeText(this, R.string.User_name_cannot_be_empty, Toast.LENGTH_SHORT).show();
            return;
        }
        // Closing first makes the contact store reopen under the new user's name once
        // setCurrentUserName has run.
        DemoDBManager.getInstance().closeDB();
        DemoHelper.getInstance().setCurrentUserName(currentUsername);
        showProgress();
        EMClient.getInstance().login(currentUsername, MD5.getStringMD5(MyGlobal.IMChatPass), new EMCallBack() {
            @Override
            public void onSuccess() {
                // Groups and conversations are loaded into memory before the main screen opens, so
                // its lists and badges see them.
                EMClient.getInstance().groupManager().loadAllGroups();
                EMClient.getInstance().chatManager().loadAllConversations();
                EMClient.getInstance().pushManager().updatePushNickname(MyGlobal.currentUserNick.trim());
                DemoHelper.getInstance().getUserProfileManager().asyncGetCurrentUserInfo();
                // The login callback does not run on the UI thread, so all screen work moves
                // there.
                runOnUiThread(new Runnable() {
                    public void run() {
                        hideProgress();
                        startActivity(new Intent(mContext, mainActivity.class));
                        // Finishing keeps the back key from returning to the login screen.
                        finish();
                    }
                });
            }

            @Override
            public void onProgress(int progress, String status) {
            }

            @Override
            public void onError(int code, final String message) {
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
}

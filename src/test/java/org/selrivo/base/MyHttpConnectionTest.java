package org.selrivo.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.hyphenate.chat.EMClient;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.json.simple.JSONObject;
import org.json.simple.JSONValue;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.Db;
import standin.Server;

@RunWith(RobolectricTestRunner.class)
public class MyHttpConnectionTest {
    private MyGlobal app;

    @Before
    public void setUp() throws Exception {
        Server.start();
        Db.reset();
        app = (MyGlobal) RuntimeEnvironment.getApplication();
    }

    private Bundle post(int type, String... params) throws Exception {
        return post(app, type, params);
    }

    /** Posts a request the way the screens do and waits for the handler's bundle. */
    public static Bundle post(MyGlobal app, int type, String... params) throws Exception {
        final Bundle[] got = new Bundle[1];
        RequestParams p = new RequestParams();
        for (int i = 0; i < params.length; i += 2) {
            p.put(params[i], params[i + 1]);
        }
        new MyHttpConnection().post(app, type, p, new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                got[0] = msg.getData();
            }
        });
        for (int i = 0; i < 200 && got[0] == null; i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return got[0];
    }

    @Test
    public void applicationStartsItsServices() {
        assertTrue(ImageLoader.getInstance().isInited());
        assertTrue(EMClient.getInstance().chatManager() != null);
        assertTrue(app.user != null && app.onlineList != null);
    }

    @Test
    public void registersThenLogsIn() throws Exception {
        assertEquals(0, post(MyHttpConnection.sendSms, "phone", "13900000009", "type", "0").getInt("state"));
        String code = (String) Db.find("sms", "phone", "13900000009").get("code");
        Bundle reg = post(MyHttpConnection.registerUser, "type", "0", "phone", "13900000009",
                "smsCode", code, "loginPwd", "secret1");
        assertEquals(0, reg.getInt("state"));

        Bundle login = post(MyHttpConnection.loginUser, "phone", "13900000009", "loginPwd", "secret1");
        assertEquals(0, login.getInt("state"));
        JSONObject info = (JSONObject) ((JSONObject) JSONValue.parse(login.getString("extraInfo"))).get("info");
        assertEquals("13900000009", info.get("phone"));
    }

    @Test
    public void wrongPasswordGivesTheServersMessage() throws Exception {
        Bundle login = post(MyHttpConnection.loginUser, "phone", "13800000001", "loginPwd", "wrong1");
        assertEquals(MyHttpConnection.NET_RESULT_ERROR_CONTENT, login.getInt("state"));
        assertEquals("密码错误", app.retMsg);
    }
}

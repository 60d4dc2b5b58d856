package com.star.weiyoushejiao;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.hyphenate.EMCallBack;
import com.hyphenate.chat.EMClient;
import com.star.chatuidemo.DemoHelper;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.json.simple.JSONObject;
import org.json.simple.JSONValue;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.selrivo.base.MyGlobal;
import org.selrivo.base.MyUtil;

import standin.Db;
import standin.Server;
import standin.UserApi;

/**
 * The wallet tests' session: a fresh server with club 1 (chat 10000001) whose members are the agent 2, the
 * player 4 and the finance 5 (balance 500.00), a user signed in as the app stores a login, and the app's
 * screens driven as a user taps them.
 */
final class WalletSession {
    private WalletSession() {
    }

    static void club() throws Exception {
        Server.start();
        Db.reset();
        Db.table("users").add(row("{\"userIdx\":\"5\",\"userName\":\"财务小王\",\"userCtType\":\"1\",\"payPass\":\"123456\","
                + "\"realMoney\":\"500.00\",\"lockMoney\":\"0.00\",\"rcUserIdx\":\"2\"}"));
        Db.table("groups").add(row("{\"groupIdx\":\"1\",\"groupCode\":\"10000001\",\"groupName\":\"福利群\","
                + "\"weixinID\":\"wx_cw\",\"zhifubaoID\":\"cw@pay.cn\",\"gameOption\":\"2\"}"));
        for (String u : new String[] {"2", "4", "5"}) {
            Db.table("groupMembers").add(row("{\"groupIdx\":\"1\",\"userIdx\":\"" + u + "\",\"shStatus\":\"2\","
                    + "\"isFinance\":\"" + (u.equals("5") ? 1 : 0) + "\"}"));
        }
    }

    static JSONObject row(String json) {
        return (JSONObject) JSONValue.parse(json);
    }

    /** Signs the user in as the login screen leaves it: token, stored profile, chat service, club 1 chosen. */
    static void login(String idx, String isFinance) {
        JSONObject me = Db.find("users", "userIdx", idx);
        me.put("oauthToken", "token" + idx);
        MyGlobal app = (MyGlobal) RuntimeEnvironment.getApplication();
        app.user.recycle();
        app.user.setPropertys(UserApi.info(me, true));
        MyUtil.saveUserAllInfo(app);
        MyUtil.putStringPreferences(app, "selGroupIdx", "1");
        MyUtil.putStringPreferences(app, "isFinance", isFinance);
        DemoHelper.getInstance().setCurrentUserName(idx);
        EMClient.getInstance().login(idx, "pw", new EMCallBack() {
            public void onSuccess() {
            }

            public void onError(int code, String message) {
                throw new AssertionError(message);
            }

            public void onProgress(int progress, String status) {
            }
        });
    }

    static <T extends Activity> T open(Class<T> cls, Intent intent) throws Exception {
        T a = Robolectric.buildActivity(cls, intent).setup().get();
        waitFor(() -> true);
        return a;
    }

    /** The screen the activity started last, opened as the app would. */
    @SuppressWarnings("unchecked")
    static <T extends Activity> T started(Activity from) throws Exception {
        Intent i = shadowOf(from).getNextStartedActivity();
        return open((Class<T>) Class.forName(i.getComponent().getClassName()), i);
    }

    static void click(Activity a, int id) {
        a.findViewById(id).performClick();
    }

    static void type(Activity a, int id, String s) {
        ((TextView) a.findViewById(id)).setText(s);
    }

    static String text(Object in, int id) {
        View v = in instanceof Activity ? ((Activity) in).findViewById(id) : ((View) in).findViewById(id);
        return ((TextView) v).getText().toString();
    }

    /** Runs the main looper (replies, layout) until done holds. */
    static void waitFor(BooleanSupplier done) throws Exception {
        for (int i = 0; i < 6 || i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        assertTrue(done.getAsBoolean());
    }
}

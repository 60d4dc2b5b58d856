/*
 * Shared helpers for the job tests, in two groups. club, member and row seed Db with JSON rows
 * after restarting Server. login and post write a user's token and identity into the app's stored
 * preferences before acting, so whichever ran last decides who the app believes it is. The screen
 * helpers open fully set-up activities, follow started intents, hand results back, find views on
 * screens or dialogs, and type with focus set. Every wait goes through waitFor, which pumps the
 * main looper so replies and posted work run on the test thread.
 */
package com.star.weiyoushejiao;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.TextView;

import com.hyphenate.EMCallBack;
import com.hyphenate.chat.EMClient;
import com.loopj.android.http.RequestParams;
import com.star.chatuidemo.DemoHelper;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.json.simple.JSONObject;
import org.json.simple.JSONValue;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.selrivo.base.MyBaseActivity;
import org.selrivo.base.MyGlobal;
import org.selrivo.base.MyHttpConnection;
import org.selrivo.base.MyUtil;

import standin.Db;
import standin.Server;
import standin.UserApi;

/**
 * The job tests' session: a fresh server with club 1 (chat 10000001) whose members are the agent 2, the
 * player 4 and the finance 5 (balance 500.00), a user signed in as the app stores a login, other users'
 * requests posted as their app posts them, and the app's screens driven as a user taps them.
 */
final class AppSession {
    private AppSession() {
    }

    /**
     * Resets the data, then adds user 5 and group 1 and makes users 2, 4 and 5 members with
     * shStatus 2; only user 5 gets isFinance 1.
     */
    static void club() throws Exception {
        Server.start();
        Db.reset();
        Db.table("users").add(row("{\"userIdx\":\"5\",\"userName\":\"财务小王\",\"userCtType\":\"1\",\"payPass\":\"123456\","
                + "\"realMoney\":\"500.00\",\"lockMoney\":\"0.00\",\"rcUserIdx\":\"2\"}"));
        Db.table("groups").add(row("{\"groupIdx\":\"1\",\"groupCode\":\"10000001\",\"groupName\":\"福利群\","
                + "\"weixinID\":\"wx_cw\",\"zhifubaoID\":\"cw@pay.cn\",\"gameOption\":\"2\"}"));
        for (String u : new String[] {"2", "4", "5"}) {
            member(1, u, "2", "").put("isFinance", u.equals("5") ? "1" : "0");
        }
    }

    /**
     * Parses JSON text with json-simple into a map that Db tables hold directly as a row.
     */
    static JSONObject row(String json) {
        return (JSONObject) JSONValue.parse(json);
    }

    /**
     * Builds and stores a membership row with every field as a string, like the other rows. The
     * row is returned so callers can add fields such as isFinance.
     */
    static JSONObject member(int group, String user, String status, String reqTime) {
        JSONObject m = row("{\"groupIdx\":\"" + group + "\",\"userIdx\":\"" + user + "\",\"shStatus\":\"" + status
                + "\",\"reqTime\":\"" + reqTime + "\"}");
        Db.table("groupMembers").add(m);
        return m;
    }

    /** Signs the user in as the login screen leaves it: token, stored profile, chat service, club 1 chosen. */
    static void login(String idx, String isFinance) {
        JSONObject me = Db.find("users", "userIdx", idx);
        // The row gets the token plus idx, the same token post writes, before the profile is built
        // from it.
        me.put("oauthToken", "token" + idx);
        MyGlobal app = (MyGlobal) RuntimeEnvironment.getApplication();
        // The app's user object is recycled and refilled from UserApi.info over the row, then
        // saved along with the rest of its stored info.
        app.user.recycle();
        app.user.setPropertys(UserApi.info(me, true));
        MyUtil.saveUserAllInfo(app);
        MyUtil.putStringPreferences(app, "selGroupIdx", "1");
        MyUtil.putStringPreferences(app, "isFinance", isFinance);
        DemoHelper.getInstance().setCurrentUserName(idx);
        // The error callback throws an AssertionError that carries the chat service's message.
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

    /** Posts as the user's app does (the stored user is then that one) and waits for the handler's bundle. */
    static Bundle post(String user, int type, String... params) throws Exception {
        // Token and identity go both on the Db row and into preferences. Later app requests keep
        // this identity until another login or post replaces it.
        Db.find("users", "userIdx", user).put("oauthToken", "token" + user);
        MyUtil.putStringPreferences(RuntimeEnvironment.getApplication(), "userIdx", user);
        MyUtil.putStringPreferences(RuntimeEnvironment.getApplication(), "oauthToken", "token" + user);
        RequestParams p = new RequestParams();
        // params are read as name, value pairs, e.g. "a", "1", "b", "2"; an odd count fails on the
        // last name.
        for (int i = 0; i < params.length; i += 2) {
            p.put(params[i], params[i + 1]);
        }
        // A one-element array lets the anonymous handler store the reply where the waiting lambda
        // can read it.
        Bundle[] got = new Bundle[1];
        // The handler runs on the main looper, so the reply lands only while waitFor idles that
        // looper.
        new MyHttpConnection().post(RuntimeEnvironment.getApplication(), type, p, new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                got[0] = msg.getData();
            }
        });
        waitFor(() -> got[0] != null);
        return got[0];
    }

    static <T extends Activity> T open(Class<T> cls, Intent intent) throws Exception {
        T a = Robolectric.buildActivity(cls, intent).setup().get();
        shadowOf(a).setCurrentFocus(a.getWindow().getDecorView().findFocus()); // the field its layout focused
        // A few looper rounds let the screen's posted start-up work run before the caller uses it.
        waitFor(() -> true);
        return a;
    }

    /** The screen the activity starts next, once it has, opened as the app would. */
    @SuppressWarnings("unchecked")
    static <T extends Activity> T started(Activity from) throws Exception {
        waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
        // getNextStartedActivity removes the intent, so each started screen is opened once. The
        // class is loaded from the intent's component name.
        Intent i = shadowOf(from).getNextStartedActivity();
        return open((Class<T>) Class.forName(i.getComponent().getClassName()), i);
    }

    /** Hands the finished screen's result to the one that started it. */
    static void handBack(Activity child, Activity parent) throws Exception {
        // The child's own intent serves as the request being answered, and the looper then runs so
        // the parent's follow-up work takes place.
        shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
        waitFor(() -> true);
    }

    /** The view of that id on a screen, a dialog or in a view. */
    static <T extends View> T view(Object in, int id) {
        // Anything that is neither an Activity nor a Dialog is treated as a View, and the result
        // is cast to the type the caller expects.
        return in instanceof Activity ? ((Activity) in).findViewById(id)
                : in instanceof Dialog ? ((Dialog) in).findViewById(id) : ((View) in).findViewById(id);
    }

    static void click(Object in, int id) {
        view(in, id).performClick();
    }

    /** Types into the field the user tapped (it holds the focus, as on a device). */
    static void type(Activity a, int id, String s) {
        TextView t = a.findViewById(id);
        // Screens that read the current focus see this field, since Robolectric reports only the
        // focus it is given.
        shadowOf(a).setCurrentFocus(t);
        t.setText(s);
    }

    /** Types the phone, asks for an SMS code and types the code the server sent there. */
    static void smsCode(Activity a, String phone) throws Exception {
        type(a, R.id.etPhoneNumber, phone);
        click(a, R.id.tvbtn_GetCode);
        // Waits until Server has stored a code row for the phone, then types that code.
        waitFor(() -> Db.find("sms", "phone", phone) != null);
        type(a, R.id.etVerifyCode, (String) Db.find("sms", "phone", phone).get("code"));
    }

    static String text(Object in, int id) {
        return ((TextView) view(in, id)).getText().toString();
    }

    static View line(AdapterView<?> list, int pos) {
        // Builds a fresh row view from the adapter rather than taking a displayed child, so rows
        // off screen work too.
        return list.getAdapter().getView(pos, null, list);
    }

    /** Taps a list row: a header that handles its own taps, else the list's item. */
    static void tap(AdapterView<?> list, int pos) {
        View v = line(list, pos);
        if (v.hasOnClickListeners()) {
            v.performClick();
        } else {
            // The row's id passed to the list is its position, not the adapter's item id.
            list.performItemClick(v, pos, pos);
        }
    }

    /**
     * Scrolls the list to the row and runs the main looper until the screen's page request is under way. The
     * server waits on Db meanwhile, so no reply can land before the caller's next step.
     */
    static void pageLoading(MyBaseActivity screen, AbsListView list, int row) {
        synchronized (Db.class) {
            list.setSelection(row);
            // Runs up to 200 looper rounds of 1 ms each while the lock is held. The assert after
            // the block fails the test if no page request began.
            for (int i = 0; i < 200 && !screen.getThread_flag(); i++) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
            }
        }
        assertTrue(screen.getThread_flag());
    }

    /** Runs the main looper (replies, layout, dialogs) until done holds. */
    static void waitFor(BooleanSupplier done) throws Exception {
        // The condition is i < 6 or (i < 200 and not done), so at least six rounds always run,
        // even when done already holds. Each round is 25 ms of real sleep and 50 ms of looper
        // time, at most about 5 s real and 10 s simulated.
        for (int i = 0; i < 6 || i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        // Fails the test when done still does not hold after the last round.
        assertTrue(done.getAsBoolean());
    }
}

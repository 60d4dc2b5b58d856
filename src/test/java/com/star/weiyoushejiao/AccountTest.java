/*
 * Exercises the app's account flows screen by screen through AppSession's helpers. Each test opens
 * a screen, types and clicks as a user would, and follows the activities it starts. It then checks
 * toasts, dialogs, Server's Db rows and the chat client's signed-in user. setUp restarts Server
 * and resets Db before every test, so users or passwords changed in one test never carry into the
 * next. The private login and restart helpers wrap the two common paths: signing in from the login
 * screen, and a later cold start that follows the stored session.
 */
package com.star.weiyoushejiao;

import static com.star.weiyoushejiao.AppSession.click;
import static com.star.weiyoushejiao.AppSession.open;
import static com.star.weiyoushejiao.AppSession.row;
import static com.star.weiyoushejiao.AppSession.smsCode;
import static com.star.weiyoushejiao.AppSession.started;
import static com.star.weiyoushejiao.AppSession.text;
import static com.star.weiyoushejiao.AppSession.type;
import static com.star.weiyoushejiao.AppSession.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.hyphenate.chat.EMClient;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.selrivo.base.MyGlobal;
import org.selrivo.base.MyUtil;

import standin.Db;
import standin.Server;

/** The account jobs from the app's start: welcome, register, log in, stored session, main screen, log out, reset. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {
    /**
     * The running Application, cast so tests can pass it to MyUtil and read its onlineList.
     */
    private final MyGlobal app = (MyGlobal) RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        Server.start();
        Db.reset();
    }

    @Test
    public void cleanStartShowsWelcomePagerThenLogin() throws Exception {
        splashActivity splash = open(splashActivity.class, new Intent());
        ViewPager pager = splash.findViewById(R.id.pagerWelcome);
        // Jumps straight to the last welcome page. waitFor with a condition that is always true
        // just runs the looper so the pager lays out its pages.
        pager.setCurrentItem(2);
        waitFor(() -> true);
        // Every page holds a view with this id, but only the one with a click listener is tapped,
        // and that tap leads to the login screen.
        for (int i = 0; i < pager.getChildCount(); i++) {
            View start = pager.getChildAt(i).findViewById(R.id.tvWelcomeStart);
            if (start.hasOnClickListeners()) {
                start.performClick();
            }
        }
        zLoginActivity login = started(splash);
        // Checks that the login button is laid out 48 dp tall, e.g. 96 px at density 2, rounded as
        // Math.round does.
        assertEquals(Math.round(48 * login.getResources().getDisplayMetrics().density), login.findViewById(R.id.btnLogin).getHeight());
    }

    @Test
    public void registerChecksFieldsThenSignsInAndOpensMain() throws Exception {
        zLoginActivity login = open(zLoginActivity.class, new Intent());
        click(login, R.id.btnRegister);
        zRegisterActivity reg = started(login);
        // Register with a seven-digit phone is checked first; the expected toast is asserted with
        // no wait at all.
        type(reg, R.id.etPhoneNumber, "1390000");
        click(reg, R.id.btnRegister);
        assertEquals("请输入正确的手机号！", ShadowToast.getTextOfLatestToast());
        type(reg, R.id.etPhoneNumber, "13900000009");
        click(reg, R.id.tvbtn_GetCode);
        waitFor(() -> "验证码发送成功。".equals(ShadowToast.getTextOfLatestToast()));
        // The code is read back from the sms row that Server stored for this phone.
        type(reg, R.id.etVerifyCode, (String) Db.find("sms", "phone", "13900000009").get("code"));
        // The password checks come after the code: first five characters, then a confirmation that
        // differs. Each answers with a dialog whose tvContent holds the message.
        type(reg, R.id.etPassword, "12345");
        click(reg, R.id.btnRegister);
        assertEquals("密码必须是6位以上的数字，字符组合", text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.tvContent));
        type(reg, R.id.etPassword, "123456");
        type(reg, R.id.etConfirmPass, "1234567");
        click(reg, R.id.btnRegister);
        assertEquals("两次输入的密码不一样！", text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.tvContent));
        type(reg, R.id.etConfirmPass, "123456");
        click(reg, R.id.btnRegister);
        // The final register click also signs in. The new row's userIdx must then be both the chat
        // client's current user and the stored member index.
        waitFor(() -> shadowOf(reg).peekNextStartedActivity() != null);
        assertTrue(started(reg) instanceof mainActivity);
        String idx = (String) Db.find("users", "userPhone", "13900000009").get("userIdx");
        assertEquals(idx, EMClient.getInstance().getCurrentUser());
        assertEquals(idx, MyUtil.loadMemberIdx(app));
        // Registering also finishes the login screen that started it.
        assertTrue(login.isFinishing());
    }

    @Test
    public void wrongPasswordShowsServerMessageAndStays() throws Exception {
        zLoginActivity login = open(zLoginActivity.class, new Intent());
        // The third-party login button is tapped first, and only its toast's fixed prefix is
        // awaited, so the password login below runs after that attempt has ended.
        click(login, R.id.lobtn_WeixinLogin);
        waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("授权失败："));
        type(login, R.id.etPhoneNumber, "13800000003");
        type(login, R.id.etPassword, "1234567");
        click(login, R.id.btnLogin);
        // A wrong password brings the server's message as a toast; no screen starts and login
        // stays open.
        waitFor(() -> "密码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(login).getNextStartedActivity());
        assertFalse(login.isFinishing());
        // The same account then logs in with the right password, showing that the failure left
        // nothing stuck.
        assertTrue(login("13800000003", "123456") instanceof mainActivity);
    }

    @Test
    public void restartWithStoredSessionOpensMainWithoutLogin() throws Exception {
        // Marks the welcome pager as seen, the same flag restart sets, so the splash takes its
        // timed path.
        MyUtil.putBooleanPreferences(app, "isStartNewVersion", true);
        splashActivity left = open(splashActivity.class, new Intent());
        left.onBackPressed(); // back during the splash: nothing opens after it
        // Sleeps past the splash's delay and then runs the looper, so anything the splash
        // scheduled has had its chance to start a screen.
        Thread.sleep(2300);
        waitFor(() -> true);
        assertNull(shadowOf(left).peekNextStartedActivity());
        // Logging in stores the session. The cold start must then reach main without the login
        // screen and bring the chat client back as user 4.
        login("13800000003", "123456");
        assertTrue(restart() instanceof mainActivity);
        assertEquals("4", EMClient.getInstance().getCurrentUser());
    }

    @Test
    public void mainAsksReferralCodeThenLoadsGroupsAndStaff() throws Exception {
        // User 5 has no rcUserIdx. After login the test expects main to show a dialog for a code
        // and an empty list until the code is set.
        Db.table("users").add(row("{\"userIdx\":\"5\",\"userPhone\":\"13800000005\",\"userPass\":\"123456\",\"userCtType\":\"1\",\"rcCode\":\"100005\"}"));
        Db.table("groups").add(row("{\"groupIdx\":\"1\",\"groupCode\":\"10000001\",\"groupName\":\"一群\",\"gameOption\":\"2\"}"));
        mainActivity main = login("13800000005", "123456");
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog box = ShadowDialog.getLatestDialog();
        assertEquals("推荐码", text(box.getWindow().getDecorView(), R.id.tvTitle));
        ListView list = main.findViewById(R.id.lvList);
        assertEquals(0, list.getCount());
        ((EditText) box.findViewById(R.id.etContent)).setText("100002");
        box.findViewById(R.id.btn_confirm_ok).performClick();
        // Waits for three list rows and for user 3 in onlineList, then checks the toast and that
        // the dialog closed.
        waitFor(() -> list.getCount() == 3 && app.onlineList.containsKey("3"));
        assertEquals("推荐码设置成功", ShadowToast.getTextOfLatestToast());
        assertEquals("2", Db.find("users", "userIdx", "5").get("rcUserIdx"));
        assertFalse(box.isShowing());
    }

    @Test
    public void logoutReturnsToLoginAndNextStartShowsLogin() throws Exception {
        mainActivity main = login("13800000003", "123456");
        // The fourth tab opens the profile screen, whose logout asks for confirmation in a dialog.
        click(main, R.id.loTabMenu4);
        wodeMainActivity me = started(main);
        click(me, R.id.lobtn_logout);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_confirm_ok).performClick();
        // After confirming, login opens, main finishes, the chat client has no session left and
        // the next cold start lands on login too.
        waitFor(() -> shadowOf(me).peekNextStartedActivity() != null);
        assertTrue(started(me) instanceof zLoginActivity);
        assertTrue(main.isFinishing());
        assertFalse(EMClient.getInstance().isLoggedInBefore());
        assertTrue(restart() instanceof zLoginActivity);
    }

    @Test
    public void forgotPasswordResetsItBySmsCode() throws Exception {
        zLoginActivity login = open(zLoginActivity.class, new Intent());
        click(login, R.id.tvForgetPassword);
        // Forgot password goes through SMS verification, then a separate set-password screen whose
        // result returns to the verify screen.
        zVerifyActivity verify = started(login);
        smsCode(verify, "13800000003");
        click(verify, R.id.btnRegister);
        // The intent is peeked before started consumes it, so the set-password result can be
        // handed back against it.
        Intent next = shadowOf(verify).peekNextStartedActivity();
        wodePassSetActivity set = started(verify);
        type(set, R.id.etPassword1, "654321");
        type(set, R.id.etPassword2, "654321");
        click(set, R.id.btnOption);
        waitFor(set::isFinishing);
        shadowOf(verify).receiveResult(next, shadowOf(set).getResultCode(), shadowOf(set).getResultIntent());
        assertTrue(verify.isFinishing());
        // The new password is written on user 4's row and works for a fresh login.
        assertEquals("654321", Db.find("users", "userIdx", "4").get("userPass"));
        assertTrue(login("13800000003", "654321") instanceof mainActivity);
    }

    /** Logs in on the login screen; returns the screen it opens. */
    private <T extends Activity> T login(String phone, String password) throws Exception {
        zLoginActivity login = open(zLoginActivity.class, new Intent());
        type(login, R.id.etPhoneNumber, phone);
        type(login, R.id.etPassword, password);
        click(login, R.id.btnLogin);
        // Waits for whatever screen login starts and opens it. If none starts within waitFor's
        // rounds, the test fails.
        waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
        return started(login);
    }

    /** A later start, as a new process (the welcome pager was seen): the splash waits, then goes where the stored session leads. */
    private <T extends Activity> T restart() throws Exception {
        // onCreate runs again on the same Application object while stored preferences stay. The
        // flag is set again afterwards so the splash skips the welcome pager.
        app.onCreate();
        MyUtil.putBooleanPreferences(app, "isStartNewVersion", true);
        splashActivity splash = open(splashActivity.class, new Intent());
        waitFor(() -> shadowOf(splash).peekNextStartedActivity() != null);
        return started(splash);
    }
}

package com.star.weiyoushejiao;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.hyphenate.easeui.controller.EaseUI;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.io.OutputStream;
import java.net.URL;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Scanner;
import java.util.function.BooleanSupplier;

import org.json.simple.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.selrivo.base.MyGlobal;
import org.selrivo.base.MyHttpConnection;
import org.selrivo.base.MyUtil;
import org.selrivo.crop.CropImage;

import standin.Db;
import standin.Server;
import standin.UserApi;

/** Profile, passwords, settings, referral, version and help pages, as the agent (userIdx 2). */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest {
    private MyGlobal app;
    private JSONObject me;

    @Before
    public void login() throws Exception {
        Server.start();
        Db.reset();
        me = Db.find("users", "userIdx", "2");
        me.put("oauthToken", "token2");
        app = (MyGlobal) RuntimeEnvironment.getApplication();
        app.user.recycle();
        app.user.setPropertys(UserApi.info(me, true));
        MyUtil.saveUserAllInfo(app);
    }

    @Test
    public void avatarFromGalleryThenCameraIsCroppedUploadedAndSet() throws Exception {
        wodeZiliaoActivity z = open(wodeZiliaoActivity.class);
        for (int side : new int[] {60, 50}) {
            File photo = new File(app.getCacheDir(), "photo.png");
            try (OutputStream o = Files.newOutputStream(photo.toPath())) {
                Bitmap.createBitmap(side, 90, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, o);
            }
            z.findViewById(R.id.ivTouxiang).performClick();
            click(ShadowDialog.getLatestDialog().findViewById(side == 60 ? R.id.lobtn_Image : R.id.lobtn_Camera));
            // The gallery answers with the picture's uri; the camera writes it where it was asked to.
            ShadowActivity.IntentForResult pick = shadowOf(z).getNextStartedActivityForResult();
            Uri out = pick.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
            if (out != null) {
                try (OutputStream o = z.getContentResolver().openOutputStream(out)) {
                    o.write(Files.readAllBytes(photo.toPath()));
                }
            }
            shadowOf(z).receiveResult(pick.intent, Activity.RESULT_OK,
                    out != null ? null : new Intent().setData(Uri.fromFile(photo)));
            CropImage crop = started(z);
            click(crop.findViewById(R.id.save));
            handBack(crop, z);
            waitFor(() -> "上传成功！".equals(ShadowToast.getTextOfLatestToast()));
            ShadowToast.reset();
            byte[] icon = UserApi.file((String) me.get("userIcon"));
            Bitmap set = BitmapFactory.decodeByteArray(icon, 0, icon.length);
            assertEquals(side + "x" + side, set.getWidth() + "x" + set.getHeight());
            assertEquals(me.get("userIcon"), app.user.getUserIcon());
        }
    }

    @Test
    public void nicknameSignatureAndSex() throws Exception {
        wodeZiliaoActivity z = open(wodeZiliaoActivity.class);
        click(z.findViewById(R.id.lobtn_Nicheng));
        xInputDataActivity in = started(z);
        type(in, R.id.etContent, "");
        click(in.findViewById(R.id.loOption));
        assertFalse(in.isFinishing());
        save(z, in, "小明");
        click(z.findViewById(R.id.lobtn_Qianming));
        in = started(z);
        type(in, R.id.etContent, "一二三四五六七八九十一二三四五六七八九十一二三四五六七八九十多余");
        assertEquals("0", text(in, R.id.tvStatus));
        save(z, in, null);
        click(z.findViewById(R.id.lobtn_Xingbie));
        click(ShadowDialog.getLatestDialog().findViewById(R.id.lobtn_Famale));
        waitFor(() -> "女".equals(text(z, R.id.tvXingbie)));
        assertEquals("小明|一二三四五六七八九十一二三四五六七八九十一二三四五六七八九十",
                text(z, R.id.tvNicheng) + "|" + text(z, R.id.tvQianming));
        assertEquals("小明|0|" + text(z, R.id.tvQianming), me.get("userName") + "|" + me.get("userSex") + "|" + me.get("userDesc"));
    }

    @Test
    public void loginPasswordAfterTheOldOne() throws Exception {
        wodePassMainActivity m = open(wodePassMainActivity.class);
        oldPassword(m, R.id.lobtn_DengluMima, "111111");
        waitFor(() -> "密码错误".equals(ShadowToast.getTextOfLatestToast()));
        oldPassword(m, R.id.lobtn_DengluMima, "123456");
        wodePassSetActivity s = started(m);
        newPassword(s, "654321", "654320");
        assertEquals("两次输入的密码不一样！", ShadowToast.getTextOfLatestToast());
        newPassword(s, "654321", "654321");
        waitFor(s::isFinishing);
        assertEquals("修改密码成功|654321", ShadowToast.getTextOfLatestToast() + "|" + me.get("userPass"));
    }

    @Test
    public void payPasswordChangedThenFoundBySms() throws Exception {
        wodePassMainActivity m = open(wodePassMainActivity.class);
        oldPassword(m, R.id.lobtn_ZhifuMima, "123456");
        wodePassSetActivity s = started(m);
        newPassword(s, "12345", "12345");
        assertEquals("密码必须是6位的数字组合", text(ShadowDialog.getLatestDialog(), R.id.tvContent));
        newPassword(s, "246810", "246810");
        waitFor(s::isFinishing);
        assertEquals("246810", me.get("payPass"));

        click(m.findViewById(R.id.lobtn_ZhaohuiMima));
        zVerifyActivity v = started(m);
        type(v, R.id.etPhoneNumber, "13800000001");
        click(v.findViewById(R.id.tvbtn_GetCode));
        waitFor(() -> Db.find("sms", "phone", "13800000001") != null);
        type(v, R.id.etVerifyCode, (String) Db.find("sms", "phone", "13800000001").get("code"));
        click(v.findViewById(R.id.btnRegister));
        s = started(v);
        newPassword(s, "135790", "135790");
        waitFor(s::isFinishing);
        handBack(s, v);
        assertTrue(v.isFinishing());
        assertEquals("135790|135790", me.get("payPass") + "|" + app.user.getPayPass());
    }

    @Test
    public void soundSwitchGoesToTheChatNotifier() throws Exception {
        MyUtil.putBooleanPreferences(app, "Shengyin", true);
        for (boolean on : new boolean[] {false, true}) {
            wodeSettingActivity s = open(wodeSettingActivity.class);
            assertEquals(!on, s.findViewById(R.id.ivShengyin).isSelected());
            click(s.findViewById(R.id.ivShengyin));
            EaseUI.EaseSettingsProvider p = EaseUI.getInstance().getSettingsProvider();
            assertEquals(on + "|" + on, p.isMsgSoundAllowed(null) + "|" + p.isMsgVibrateAllowed(null));
        }
    }

    @Test
    public void referralImageSharedAndSaved() throws Exception {
        wodeZhuanqianActivity z = open(wodeZhuanqianActivity.class);
        waitFor(() -> "Uploads/rc/100002.png".equals(app.version.getRcCodeImg()));
        File cached = ImageLoader.getInstance().getDiscCache().get(MyHttpConnection.host_url + "Uploads/rc/100002.png");
        waitFor(cached::isFile);
        for (int share : new int[] {R.id.liShareWexin, R.id.liShareFriends}) {
            ShadowToast.reset();
            click(z.findViewById(share));
            assertEquals("分享失败！", ShadowToast.getTextOfLatestToast());
        }
        click(z.findViewById(R.id.liSavePhone));
        String saved = MyUtil.getSavePath(app) + "zhuanqian_oldReXhybx.jpg";
        assertEquals("图片已保存到" + saved + "！", ShadowToast.getTextOfLatestToast());
        assertArrayEquals(UserApi.file("Uploads/rc/100002.png"), Files.readAllBytes(new File(saved).toPath()));
    }

    @Test
    public void versionUpToDateThenDownloadPage() throws Exception {
        ActivityController<mainActivity> main = Robolectric.buildActivity(mainActivity.class).setup();
        waitFor(() -> app.version.getVersion().equals("1.0"));
        click(main.get().findViewById(R.id.loTabMenu4));
        wodeMainActivity w = started(main.get());
        click(w.findViewById(R.id.lobtn_Version));
        assertEquals("当前已是最新版本", ShadowToast.getTextOfLatestToast());
        Db.table("version").get(0).put("version", "1.1");
        main.pause().resume();
        waitFor(() -> app.version.isUpdate());
        click(w.findViewById(R.id.lobtn_Version));
        assertEquals("新版本", page(started(w)));
    }

    @Test
    public void helpPagesFromTabAndWallet() throws Exception {
        mainActivity main = open(mainActivity.class);
        click(main.findViewById(R.id.loTabMenu2));
        WebViewActivity help = started(main);
        assertEquals("说明|说明", text(help, R.id.tvTitle) + "|" + page(help));
        wodeQianbaoActivity q = open(wodeQianbaoActivity.class);
        click(q.findViewById(R.id.lobtn_Qianbao1));
        help = started(q);
        assertEquals("联系客服|联系客服", text(help, R.id.tvTitle) + "|" + page(help));
    }

    /** The title of the page the screen's web view loaded, as the server serves it. */
    private static String page(Activity a) throws Exception {
        String url = shadowOf((WebView) a.findViewById(R.id.webView)).getLastLoadedUrl();
        try (Scanner s = new Scanner(new URL(url).openStream(), "UTF-8")) {
            return s.useDelimiter("\\A").next().replaceAll("(?s).*<title>(.*)</title>.*", "$1");
        }
    }

    /** Saves the field in the editor (with text, typed first) and hands the result back. */
    private static void save(Activity parent, xInputDataActivity in, String text) throws Exception {
        if (text != null) {
            type(in, R.id.etContent, text);
        }
        click(in.findViewById(R.id.loOption));
        waitFor(in::isFinishing);
        handBack(in, parent);
    }

    private static void oldPassword(Activity m, int button, String pass) throws Exception {
        click(m.findViewById(button));
        ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.pswView)).setText(pass);
        click(ShadowDialog.getLatestDialog().findViewById(R.id.btn_confirm_ok));
    }

    private static void newPassword(Activity s, String a, String b) throws Exception {
        type(s, R.id.etPassword1, a);
        type(s, R.id.etPassword2, b);
        click(s.findViewById(R.id.btnOption));
    }

    private static String text(Object in, int id) {
        TextView t = in instanceof Activity ? ((Activity) in).findViewById(id) : ((Dialog) in).findViewById(id);
        return t.getText().toString();
    }

    /** Types into the field the user tapped (it holds the focus, as on a device). */
    private static void type(Activity a, int id, String s) {
        TextView t = a.findViewById(id);
        shadowOf(a).setCurrentFocus(t);
        t.setText(s);
    }

    private static void click(View v) throws Exception {
        v.performClick();
        waitFor(() -> true);
    }

    private static <T extends Activity> T open(Class<T> cls) throws Exception {
        T a = Robolectric.buildActivity(cls).setup().get();
        waitFor(() -> true);
        return a;
    }

    /** The screen the activity started, once it has, opened as the app would. */
    @SuppressWarnings("unchecked")
    private static <T extends Activity> T started(Activity from) throws Exception {
        waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
        Intent i = shadowOf(from).getNextStartedActivity();
        T a = Robolectric.buildActivity((Class<T>) Class.forName(i.getComponent().getClassName()), i).setup().get();
        waitFor(() -> true);
        return a;
    }

    private static void handBack(Activity child, Activity parent) throws Exception {
        shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
        waitFor(() -> true);
    }

    /** Runs the main looper (replies, dialogs) until done holds. */
    private static void waitFor(BooleanSupplier done) throws Exception {
        for (int i = 0; i < 6 || i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        assertTrue(done.getAsBoolean());
    }
}

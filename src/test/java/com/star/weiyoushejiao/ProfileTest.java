/*
 * Drives the profile, password, settings, referral, version and help screens under Robolectric and
 * checks both the screens and the rows in Db. setUp starts Server, resets Db, keeps user 2's row
 * in me and logs in, so every test begins from the same data and session. The tests read me again
 * after the app's requests without fetching it anew, so they rely on it being the row those
 * requests change. Screens are reached through fromMe or passwords, each hop taken with started,
 * and results go back to the caller with handBack. save, oldPassword and newPassword repeat the
 * input steps that several tests share.
 */
package com.star.weiyoushejiao;

import static com.star.weiyoushejiao.AppSession.click;
import static com.star.weiyoushejiao.AppSession.handBack;
import static com.star.weiyoushejiao.AppSession.login;
import static com.star.weiyoushejiao.AppSession.open;
import static com.star.weiyoushejiao.AppSession.smsCode;
import static com.star.weiyoushejiao.AppSession.started;
import static com.star.weiyoushejiao.AppSession.text;
import static com.star.weiyoushejiao.AppSession.type;
import static com.star.weiyoushejiao.AppSession.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Vibrator;
import android.provider.MediaStore;
import android.webkit.WebView;
import android.widget.TextView;

import com.hyphenate.chat.EMClient;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.io.OutputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.Scanner;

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
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.selrivo.base.MyGlobal;
import org.selrivo.base.MyHttpConnection;
import org.selrivo.base.MyUtil;
import org.selrivo.crop.CropImage;

import standin.Db;
import standin.ImApi;
import standin.Server;
import standin.UserApi;

/** Profile, passwords, settings, referral, version and help pages, as the agent (userIdx 2). */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest {
    /**
     * Cast once so the tests can read app.user and app.version, the values the app keeps after
     * each server answer.
     */
    private final MyGlobal app = (MyGlobal) RuntimeEnvironment.getApplication();
    /**
     * Set in setUp after Db.reset, so it is the row of the current test's data and not one left
     * from an earlier test.
     */
    private JSONObject me;

    @Before
    public void setUp() throws Exception {
        // Server comes first, then the data reset, then the login, because login needs both a
        // running server and a known user row.
        Server.start();
        Db.reset();
        me = Db.find("users", "userIdx", "2");
        login("2", "0");
    }

    @Test
    public void avatarFromGalleryThenCameraIsCroppedUploadedAndSet() throws Exception {
        wodeZiliaoActivity z = fromMe(R.id.lobtn_Ziliao);
        // Two passes over a 60x90 and a 50x90 picture, the first through the gallery and the
        // second through the camera. The check below expects a square as wide as the picture, so
        // 60x90 must come back as 60x60.
        for (int side : new int[] {60, 50}) {
            File photo = new File(app.getCacheDir(), "photo.png");
            try (OutputStream o = Files.newOutputStream(photo.toPath())) {
                // Written as PNG at quality 100 so the file decodes back to exactly these pixels.
                Bitmap.createBitmap(side, 90, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, o);
            }
            click(z, R.id.ivTouxiang);
            click(ShadowDialog.getLatestDialog(), side == 60 ? R.id.lobtn_Image : R.id.lobtn_Camera);
            // The gallery answers with the picture's uri; the camera writes it where it was asked to.
            ShadowActivity.IntentForResult pick = shadowOf(z).getNextStartedActivityForResult();
            Uri out = pick.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
            if (out != null) {
                try (OutputStream o = z.getContentResolver().openOutputStream(out)) {
                    o.write(Files.readAllBytes(photo.toPath()));
                }
            }
            // The camera already wrote to EXTRA_OUTPUT and returns no data, while the gallery
            // returns the file uri as the intent's data.
            shadowOf(z).receiveResult(pick.intent, Activity.RESULT_OK,
                    out != null ? null : new Intent().setData(Uri.fromFile(photo)));
            // The picked picture opens the crop screen. Saving there and handing its result back
            // to z is what starts the upload.
            CropImage crop = started(z);
            click(crop, R.id.save);
            handBack(crop, z);
            waitFor(() -> "上传成功！".equals(ShadowToast.getTextOfLatestToast()));
            // Cleared so the next pass waits for its own upload toast and not the one left from
            // the previous pass.
            ShadowToast.reset();
            // Reads the icon path again from the user row after the upload, decodes the stored
            // file and compares its size with the expected square.
            byte[] icon = UserApi.file((String) me.get("userIcon"));
            Bitmap set = BitmapFactory.decodeByteArray(icon, 0, icon.length);
            assertEquals(side + "x" + side, set.getWidth() + "x" + set.getHeight());
            assertEquals(me.get("userIcon"), app.user.getUserIcon());
        }
    }

    @Test
    public void nicknameSignatureAndSex() throws Exception {
        wodeZiliaoActivity z = fromMe(R.id.lobtn_Ziliao);
        click(z, R.id.lobtn_Nicheng);
        xInputDataActivity in = started(z);
        // An empty nickname must not be accepted: the editor stays open after the save button.
        type(in, R.id.etContent, "");
        click(in, R.id.loOption);
        assertFalse(in.isFinishing());
        save(z, in, "小明");
        click(z, R.id.lobtn_Qianming);
        in = started(z);
        // Thirty-two characters typed. tvStatus shows 0 left, and the check further down shows
        // only the first thirty kept.
        type(in, R.id.etContent, "一二三四五六七八九十一二三四五六七八九十一二三四五六七八九十多余");
        assertEquals("0", text(in, R.id.tvStatus));
        // null keeps the text already in the field, so this saves the cut-down signature.
        save(z, in, null);
        click(z, R.id.lobtn_Xingbie);
        click(ShadowDialog.getLatestDialog(), R.id.lobtn_Famale);
        waitFor(() -> "女".equals(text(z, R.id.tvXingbie)));
        assertEquals("小明|一二三四五六七八九十一二三四五六七八九十一二三四五六七八九十",
                text(z, R.id.tvNicheng) + "|" + text(z, R.id.tvQianming));
        // The female choice is stored as userSex "0", and the row's userDesc must equal what the
        // screen shows.
        assertEquals("小明|0|" + text(z, R.id.tvQianming), me.get("userName") + "|" + me.get("userSex") + "|" + me.get("userDesc"));
    }

    @Test
    public void loginPasswordAfterTheOldOne() throws Exception {
        wodePassMainActivity m = passwords();
        // The wrong old password only shows a toast and opens no screen. The right one on the next
        // call opens wodePassSetActivity.
        oldPassword(m, R.id.lobtn_DengluMima, "111111");
        waitFor(() -> "密码错误".equals(ShadowToast.getTextOfLatestToast()));
        oldPassword(m, R.id.lobtn_DengluMima, "123456");
        wodePassSetActivity s = started(m);
        // A mismatch is caught on the screen itself, so the toast is there at once without a wait.
        newPassword(s, "654321", "654320");
        assertEquals("两次输入的密码不一样！", ShadowToast.getTextOfLatestToast());
        newPassword(s, "654321", "654321");
        waitFor(s::isFinishing);
        assertEquals("修改密码成功|654321", ShadowToast.getTextOfLatestToast() + "|" + me.get("userPass"));
    }

    @Test
    public void payPasswordChangedThenFoundBySms() throws Exception {
        wodePassMainActivity m = passwords();
        oldPassword(m, R.id.lobtn_ZhifuMima, "123456");
        wodePassSetActivity s = started(m);
        // Five digits are refused in a dialog, not a toast, because the pay password must be
        // exactly six digits.
        newPassword(s, "12345", "12345");
        assertEquals("密码必须是6位的数字组合", text(ShadowDialog.getLatestDialog(), R.id.tvContent));
        newPassword(s, "246810", "246810");
        waitFor(s::isFinishing);
        assertEquals("246810", me.get("payPass"));

        click(m, R.id.lobtn_ZhaohuiMima);
        zVerifyActivity v = started(m);
        // Recovering the pay password by SMS goes through the verify screen first. Only after the
        // code is accepted does it open the same set screen.
        smsCode(v, "13800000001");
        click(v, R.id.btnRegister);
        s = started(v);
        newPassword(s, "135790", "135790");
        waitFor(s::isFinishing);
        // Handing the set screen's result back is what makes the verify screen finish too.
        handBack(s, v);
        assertTrue(v.isFinishing());
        // Both the server row and app.user must hold the new pay password, so the app refreshed
        // its cached user.
        assertEquals("135790|135790", me.get("payPass") + "|" + app.user.getPayPass());
    }

    @Test
    public void soundSwitchDecidesWhetherAMessageVibratesAndSounds() throws Exception {
        // A notification ringtone with registered media info lets ShadowMediaPlayer create a
        // player. Each creation counts as one sound.
        Uri ding = Uri.parse("file:///system/media/ding.ogg");
        RingtoneManager.setActualDefaultRingtoneUri(app, RingtoneManager.TYPE_NOTIFICATION, ding);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, ding), new ShadowMediaPlayer.MediaInfo());
        int[] sounds = {0};
        ShadowMediaPlayer.setCreateListener((player, shadow) -> sounds[0]++);
        // Sound starts on, so on the first pass the icon is selected and the click turns it off.
        MyUtil.putBooleanPreferences(app, "Shengyin", true);
        for (boolean on : new boolean[] {false, true}) {
            wodeSettingActivity s = fromMe(R.id.lobtn_Shezhi);
            // Pass false: the icon is selected and the tap switches sound off. Pass true: it is
            // not selected and the tap switches sound back on.
            assertEquals(!on, s.findViewById(R.id.ivShengyin).isSelected());
            click(s, R.id.ivShengyin);
            // Messages build up in the same conversation, so the first pass waits for 1 message
            // and the second for 2.
            int count = on ? 2 : 1;
            ImApi.push("4", "2", false, "在吗", null);
            waitFor(() -> EMClient.getInstance().chatManager().getConversation("4") != null
                    && EMClient.getInstance().chatManager().getConversation("4").getAllMessages().size() == count);
            // The vibrator time and the sound count add up over both passes. The first pass proves
            // both are still zero, so a true on the second pass comes from the second message.
            assertEquals(on + " " + on, (shadowOf(app.getSystemService(Vibrator.class)).getMilliseconds() > 0) + " "
                    + (sounds[0] > 0));
        }
    }

    @Test
    public void referralImageSharedAndSaved() throws Exception {
        wodeZhuanqianActivity z = fromMe(R.id.lobtn_Zhuanqian);
        // The referral image path arrives with the version data and is loaded into the image
        // loader's disc cache. The file must exist before saving can copy it.
        waitFor(() -> "Uploads/rc/100002.png".equals(app.version.getRcCodeImg()));
        File cached = ImageLoader.getInstance().getDiscCache().get(MyHttpConnection.host_url + "Uploads/rc/100002.png");
        waitFor(cached::isFile);
        for (int share : new int[] {R.id.liShareWexin, R.id.liShareFriends}) {
            ShadowToast.reset();
            click(z, share);
            // Each share button must end in the failure toast. The reset before each click keeps
            // the first toast from satisfying the second wait.
            waitFor(() -> "分享失败！".equals(ShadowToast.getTextOfLatestToast()));
        }
        click(z, R.id.liSavePhone);
        String saved = MyUtil.getSavePath(app) + "zhuanqian_oldReXhybx.jpg";
        assertEquals("图片已保存到" + saved + "！", ShadowToast.getTextOfLatestToast());
        // The saved file must hold the server's image bytes unchanged.
        assertArrayEquals(UserApi.file("Uploads/rc/100002.png"), Files.readAllBytes(new File(saved).toPath()));
    }

    @Test
    public void versionUpToDateThenDownloadPage() throws Exception {
        // Built through a controller, not open, so the same main screen can be paused and resumed
        // later.
        ActivityController<mainActivity> main = Robolectric.buildActivity(mainActivity.class).setup();
        waitFor(() -> app.version.getVersion().equals("1.0"));
        click(main.get(), R.id.loTabMenu4);
        wodeMainActivity w = started(main.get());
        click(w, R.id.lobtn_Version);
        assertEquals("当前已是最新版本", ShadowToast.getTextOfLatestToast());
        // Raising the server's version to 1.1 is picked up only when main is resumed, after which
        // isUpdate turns true and the row opens the download page.
        Db.table("version").get(0).put("version", "1.1");
        main.pause().resume();
        waitFor(() -> app.version.isUpdate());
        click(w, R.id.lobtn_Version);
        assertEquals("新版本", page(started(w)));
    }

    @Test
    public void helpPagesFromTabAndWallet() throws Exception {
        mainActivity main = open(mainActivity.class, new Intent());
        // The second tab opens the help page directly, with the same title in the header and in
        // the served page.
        click(main, R.id.loTabMenu2);
        WebViewActivity help = started(main);
        assertEquals("说明|说明", text(help, R.id.tvTitle) + "|" + page(help));
        wodeQianbaoActivity q = fromMe(R.id.lobtn_Qianbao);
        click(q, R.id.lobtn_Qianbao1);
        help = started(q);
        assertEquals("联系客服|联系客服", text(help, R.id.tvTitle) + "|" + page(help));
    }

    /** The title of the page the screen's web view loaded, as the server serves it. */
    private static String page(Activity a) throws Exception {
        String url = shadowOf((WebView) a.findViewById(R.id.webView)).getLastLoadedUrl();
        try (Scanner s = new Scanner(new URL(url).openStream(), "UTF-8")) {
            // The \A delimiter makes next() return the whole stream, and (?s) lets .* cross line
            // breaks. A page without a title element comes back whole, since nothing is replaced.
            return s.useDelimiter("\\A").next().replaceAll("(?s).*<title>(.*)</title>.*", "$1");
        }
    }

    /** Saves the field in the editor (with text, typed first) and hands the result back. */
    private static void save(Activity parent, xInputDataActivity in, String text) throws Exception {
        // With null, whatever is already in the field is saved as it stands.
        if (text != null) {
            type(in, R.id.etContent, text);
        }
        click(in, R.id.loOption);
        // The editor must finish before its result exists to hand back to the parent.
        waitFor(in::isFinishing);
        handBack(in, parent);
    }

    /**
     * Fills the password dialog's field directly and confirms. The latest dialog is looked up
     * again each time, so it must be the one this click opened.
     */
    private static void oldPassword(Activity m, int button, String pass) throws Exception {
        click(m, button);
        ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.pswView)).setText(pass);
        click(ShadowDialog.getLatestDialog(), R.id.btn_confirm_ok);
    }

    private static void newPassword(Activity s, String a, String b) throws Exception {
        type(s, R.id.etPassword1, a);
        type(s, R.id.etPassword2, b);
        click(s, R.id.btnOption);
    }

    /** The screen the 我 tab's row opens, the tab opened from the main screen. */
    private static <T extends Activity> T fromMe(int row) throws Exception {
        mainActivity main = open(mainActivity.class, new Intent());
        click(main, R.id.loTabMenu4);
        wodeMainActivity w = started(main);
        click(w, row);
        return started(w);
    }

    /** 我 → 设置 → the password screen. */
    private static wodePassMainActivity passwords() throws Exception {
        wodeSettingActivity s = fromMe(R.id.lobtn_Shezhi);
        click(s, R.id.lobtn_PassSet);
        return started(s);
    }
}

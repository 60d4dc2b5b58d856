/*
 * Gathers static helpers used across screens: lenient conversions that fall back to 0, "" or the
 * current time instead of throwing, BigDecimal formatting and arithmetic, and thin wrappers over
 * one private SharedPreferences file. The session methods copy the user and the third-party login
 * between MyGlobal and that file. loadUserInfo must run before saveUserAllInfo or
 * saveUserMoneyInfo, which read MyGlobal.user without creating it. Every write uses commit(), so
 * the data has reached storage when the call returns. The rest covers network state, cache and
 * picture paths, file copying, screen metrics and simple alert dialogs.
 */
package org.selrivo.base;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.selrivo.items.UserItem;

/**
 * Static helpers: conversions, number formatting, the app's preferences and the stored session
 * (the user in MyGlobal.user, kept in the preferences under the UserItem field names).
 */
public class MyUtil {
    /**
     * The one preferences file that every method here reads and writes.
     */
    private static final String PREFS = "weiyoushejiao";

    /**
     * Must list every key that saveUserAllInfo writes, because clearUserAllInfo removes only
     * these; a new session field has to be added here, in saveUserAllInfo and in loadUserInfo.
     */
    private static final String[] USER_KEYS = {"userIdx", "userName", "userEName", "userPass", "payPass",
            "userIcon", "oauthToken", "userPhone", "userSex", "userDesc", "realMoney", "lockMoney", "status",
            "rcCode", "rcCount", "userCtType", "isShowMoney", "loginType", "thirdPlatform", "thirdOpenId",
            "thirdToken", "thirdSecret", "thirdNName", "thirdIcon", "thirdSex"};

    /* ---------- conversions ---------- */

    public static String getStrFromObj(Object value) {
        // Null becomes "" rather than "null".
        return value == null ? "" : value.toString();
    }

    public static int getIntFromObj(Object value) {
        // Numbers are truncated, so 3.9 gives 3, while the string "3.9" fails int parsing and
        // gives 0.
        if (value instanceof Number) {
            return ((Number) value).intValue();
        }
        return value == null ? 0 : getIntFromString(value.toString());
    }

    public static long getLongFromObj(Object value) {
        if (value instanceof Number) {
            return ((Number) value).longValue();
        }
        // A null value throws inside the try, so it also returns 0.
        try {
            return Long.parseLong(value.toString().trim());
        } catch (Exception e) {
            return 0;
        }
    }

    /** Null, empty or unparsable gives 0; negative numbers parse. */
    public static int getIntFromString(String text) {
        try {
            // trim lets " 42 " parse to 42.
            return Integer.parseInt(text.trim());
        } catch (Exception e) {
            return 0;
        }
    }

    public static double getDoubleFromString(String text) {
        try {
            return Double.parseDouble(text.trim());
        } catch (Exception e) {
            return 0;
        }
    }

    public static float getFloatFromString(String text) {
        try {
            return Float.parseFloat(text.trim());
        } catch (Exception e) {
            return 0;
        }
    }

    /** The number with exactly scale decimals, rounded HALF_UP; blank or invalid counts as 0. */
    public static String getString(String num, int scale) {
        BigDecimal d;
        try {
            // trim allows padded input, and a null num throws here and becomes zero.
            d = new BigDecimal(num.trim());
        } catch (Exception e) {
            d = BigDecimal.ZERO;
        }
        // For example, "2.345" at scale 2 gives "2.35" and "abc" gives "0.00"; toPlainString
        // avoids exponent forms such as 1E+3.
        return d.setScale(scale, BigDecimal.ROUND_HALF_UP).toPlainString();
    }

    public static String getFloatString0N(String num, int scale) {
        return getString(num, scale);
    }

    /** Parses "yyyy-MM-dd HH:mm:ss"; anything else gives the current time, never null. */
    public static Date getDateFromString(String text) {
        try {
            // A new formatter is built on every call because SimpleDateFormat keeps parse state;
            // text that lacks the time part fails and yields the current time.
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(text);
        } catch (Exception e) {
            return new Date();
        }
    }

    public static boolean isValid(String text) {
        // Whitespace-only text counts as invalid.
        return text != null && text.trim().length() > 0;
    }

    public static boolean isMobileNO(String text) {
        // Eleven digits: a 1, then a digit from 3 to 9, then nine more; spaces or a country prefix
        // fail the match.
        return text != null && text.matches("^1[3-9]\\d{9}$");
    }

    public static double mul(double a, double b) {
        // valueOf goes through the double's shortest decimal text, so 0.1 times 3 gives 0.3 rather
        // than 0.30000000000000004.
        return BigDecimal.valueOf(a).multiply(BigDecimal.valueOf(b)).doubleValue();
    }

    public static double div(double a, double b, int scale) {
        // Rounds HALF_UP to scale places before converting back, so div(1, 3, 2) gives 0.33; a b
        // of 0 throws ArithmeticException.
        return BigDecimal.valueOf(a).divide(BigDecimal.valueOf(b), scale, BigDecimal.ROUND_HALF_UP).doubleValue();
    }

    /* ---------- preferences ---------- */

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static String getStringPreferences(Context context, String key) {
        // Missing keys read as "", false or 0 here, so callers cannot tell an absent key from a
        // stored default.
        return prefs(context).getString(key, "");
    }

    public static void putStringPreferences(Context context, String key, String value) {
        // commit() writes synchronously and blocks the calling thread until the value is stored.
        prefs(context).edit().putString(key, value).commit();
    }

    public static boolean getBooleanPreferences(Context context, String key) {
        return prefs(context).getBoolean(key, false);
    }

    public static void putBooleanPreferences(Context context, String key, boolean value) {
        prefs(context).edit().putBoolean(key, value).commit();
    }

    public static int getIntPreferences(Context context, String key) {
        return prefs(context).getInt(key, 0);
    }

    public static void putIntPreferences(Context context, String key, int value) {
        prefs(context).edit().putInt(key, value).commit();
    }

    /* ---------- stored session ---------- */

    /** Fills MyGlobal.user (created when null), loginType and the third-party account from the prefs. */
    public static void loadUserInfo(Context context) {
        MyGlobal global = (MyGlobal) context.getApplicationContext();
        SharedPreferences preferences = prefs(context);
        // Creates the user on first load so later reads never see null.
        if (global.user == null) {
            global.user = new UserItem();
        }
        UserItem user = global.user;
        user.setUserIdx(preferences.getString("userIdx", ""));
        user.setUserName(preferences.getString("userName", ""));
        user.setUserEName(preferences.getString("userEName", ""));
        user.setUserPass(preferences.getString("userPass", ""));
        user.setPayPass(preferences.getString("payPass", ""));
        user.setUserIcon(preferences.getString("userIcon", ""));
        user.setOauthToken(preferences.getString("oauthToken", ""));
        user.setUserPhone(preferences.getString("userPhone", ""));
        // Sex defaults to true and isShowMoney to "0" when they were never stored; setShowMoney
        // takes the same "1"/"0" text that saveUserAllInfo writes.
        user.setUserSex(preferences.getBoolean("userSex", true));
        user.setUserDesc(preferences.getString("userDesc", ""));
        user.setRealMoney(preferences.getString("realMoney", ""));
        user.setLockMoney(preferences.getString("lockMoney", ""));
        user.setStatus(preferences.getString("status", ""));
        user.setRCcode(preferences.getString("rcCode", ""));
        user.setRCcount(preferences.getString("rcCount", ""));
        user.setUserCtType(preferences.getString("userCtType", ""));
        user.setShowMoney(preferences.getString("isShowMoney", "0"));
        // loginType is the only field stored as an int, and it defaults to LOGIN_TYPE_NONE.
        global.loginType = preferences.getInt("loginType", MyHttpConnection.LOGIN_TYPE_NONE);
        global.thirdPlatform = preferences.getString("thirdPlatform", "");
        global.thirdOpenId = preferences.getString("thirdOpenId", "");
        global.thirdToken = preferences.getString("thirdToken", "");
        global.thirdSecret = preferences.getString("thirdSecret", "");
        global.thirdNName = preferences.getString("thirdNName", "");
        global.thirdIcon = preferences.getString("thirdIcon", "");
        global.thirdSex = preferences.getString("thirdSex", "");
    }

    public static void saveUserAllInfo(Context context) {
        // Uses MyGlobal.user as it is, so loadUserInfo must have created it first.
        MyGlobal global = (MyGlobal) context.getApplicationContext();
        UserItem user = global.user;
        // One editor and one commit write every field together; the boolean isShowMoney is turned
        // back into the "1"/"0" text that loadUserInfo expects.
        prefs(context).edit()
                .putString("userIdx", user.getUserIdx())
                .putString("userName", user.getUserName())
                .putString("userEName", user.getUserEName())
                .putString("userPass", user.getUserPass())
                .putString("payPass", user.getPayPass())
                .putString("userIcon", user.getUserIcon())
                .putString("oauthToken", user.getOauthToken())
                .putString("userPhone", user.getUserPhone())
                .putBoolean("userSex", user.getUserSex())
                .putString("userDesc", user.getUserDesc())
                .putString("realMoney", user.getRealMoney())
                .putString("lockMoney", user.getLockMoney())
                .putString("status", user.getStatus())
                .putString("rcCode", user.getRCcode())
                .putString("rcCount", user.getRCcount())
                .putString("userCtType", user.getUserCtType())
                .putString("isShowMoney", user.isShowMoney() ? "1" : "0")
                .putInt("loginType", global.loginType)
                .putString("thirdPlatform", global.thirdPlatform)
                .putString("thirdOpenId", global.thirdOpenId)
                .putString("thirdToken", global.thirdToken)
                .putString("thirdSecret", global.thirdSecret)
                .putString("thirdNName", global.thirdNName)
                .putString("thirdIcon", global.thirdIcon)
                .putString("thirdSex", global.thirdSex)
                .commit();
    }

    public static void saveUserBaseInfo(Context context) {
        // Writes the full set, not a subset, so it costs the same as saveUserAllInfo.
        saveUserAllInfo(context);
    }

    public static void saveUserMoneyInfo(Context context) {
        UserItem user = ((MyGlobal) context.getApplicationContext()).user;
        // Only the two balance keys change; every other stored field keeps its last saved value.
        prefs(context).edit().putString("realMoney", user.getRealMoney()).putString("lockMoney", user.getLockMoney()).commit();
    }

    /** Removes the stored session and reloads, so the user in memory is emptied too. */
    public static void clearUserAllInfo(Context context) {
        SharedPreferences.Editor e = prefs(context).edit();
        for (String key : USER_KEYS) {
            e.remove(key);
        }
        e.commit();
        // Reloading after the removal resets each field to its default, so loginType goes back to
        // LOGIN_TYPE_NONE.
        loadUserInfo(context);
    }

    public static String loadOauthToken(Context context) {
        // Reads storage, not MyGlobal, so changes made only in memory are not seen.
        return prefs(context).getString("oauthToken", "");
    }

    public static String loadMemberIdx(Context context) {
        return prefs(context).getString("userIdx", "");
    }

    /* ---------- device, files, UI ---------- */

    /** 1 Wi-Fi, 2 mobile, 3 none (MyHttpConnection.CONNECT_STATE_*). */
    public static int getNetState(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        // No active network, or one that is still connecting, counts as none.
        if (info == null || !info.isConnected()) {
            return MyHttpConnection.CONNECT_STATE_NONE;
        }
        // Any connected type other than Wi-Fi, Ethernet included, is reported as mobile.
        return info.getType() == ConnectivityManager.TYPE_WIFI ? MyHttpConnection.CONNECT_STATE_WIFI
                : MyHttpConnection.CONNECT_STATE_MOBILE;
    }

    public static void setCachePath(Context context) {
        File dir = context.getExternalCacheDir();
        // The external cache is null when shared storage is unavailable, so the internal cache is
        // used instead.
        if (dir == null) {
            dir = context.getCacheDir();
        }
        dir.mkdirs();
        // The path is kept in a static field, so code that reads MyGlobal.cache_path needs this
        // called first.
        MyGlobal.cache_path = dir.getAbsolutePath();
    }

    public static String getSavePath(Context context) {
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        dir.mkdirs();
        // Ends with a separator so callers can append just a file name.
        return dir.getAbsolutePath() + File.separator;
    }

    public static void copy(String srcPath, String dstPath) throws IOException {
        InputStream in = new FileInputStream(srcPath);
        // The nested finally blocks close the input even when opening the output fails; an
        // existing destination file is overwritten.
        try {
            OutputStream out = new FileOutputStream(dstPath);
            try {
                byte[] buf = new byte[8192];
                int n;
                // read returns -1 at end of file, and the buffer is never empty, so a 0 cannot end
                // the loop early.
                while ((n = in.read(buf)) > 0) {
                    out.write(buf, 0, n);
                }
            } finally {
                out.close();
            }
        } finally {
            in.close();
        }
    }

    public static int convertDipToPixels(Context context, int dp) {
        // Adding 0.5 before truncating rounds to the nearest pixel: 3 dp at density 1.5 is 4.5,
        // which gives 5.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int getDisPlayWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static String getAppVersionName(Context context) {
        try {
            // Any lookup failure gives "" rather than an exception.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (Exception e) {
            return "";
        }
    }

    public static void showQuestionView(Context context, String title, String msg, String okText,
            DialogInterface.OnClickListener ok) {
        // There is no negative button; pressing back dismisses the dialog without calling ok.
        new AlertDialog.Builder(context).setTitle(title).setMessage(msg).setPositiveButton(okText, ok).show();
    }

    public static void showQuestionView(Context context, String title, String msg, String okText, String cancelText,
            DialogInterface.OnClickListener ok, DialogInterface.OnClickListener cancel) {
        new AlertDialog.Builder(context).setTitle(title).setMessage(msg).setPositiveButton(okText, ok)
                .setNegativeButton(cancelText, cancel).show();
    }
}

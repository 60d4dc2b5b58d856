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
    private static final String PREFS = "weiyoushejiao";

    private static final String[] USER_KEYS = {"userIdx", "userName", "userEName", "userPass", "payPass",
            "userIcon", "oauthToken", "userPhone", "userSex", "userDesc", "realMoney", "lockMoney", "status",
            "rcCode", "rcCount", "userCtType", "isShowMoney", "loginType", "thirdPlatform", "thirdOpenId",
            "thirdToken", "thirdSecret", "thirdNName", "thirdIcon", "thirdSex"};

    /* ---------- conversions ---------- */

    public static String getStrFromObj(Object o) {
        return o == null ? "" : o.toString();
    }

    public static int getIntFromObj(Object o) {
        if (o instanceof Number) {
            return ((Number) o).intValue();
        }
        return o == null ? 0 : getIntFromString(o.toString());
    }

    public static long getLongFromObj(Object o) {
        if (o instanceof Number) {
            return ((Number) o).longValue();
        }
        try {
            return Long.parseLong(o.toString().trim());
        } catch (Exception e) {
            return 0;
        }
    }

    /** Null, empty or unparsable gives 0; negative numbers parse. */
    public static int getIntFromString(String s) {
        try {
            return Integer.parseInt(s.trim());
        } catch (Exception e) {
            return 0;
        }
    }

    public static double getDoubleFromString(String s) {
        try {
            return Double.parseDouble(s.trim());
        } catch (Exception e) {
            return 0;
        }
    }

    public static float getFloatFromString(String s) {
        try {
            return Float.parseFloat(s.trim());
        } catch (Exception e) {
            return 0;
        }
    }

    /** The number with exactly scale decimals, rounded HALF_UP; blank or invalid counts as 0. */
    public static String getString(String num, int scale) {
        BigDecimal d;
        try {
            d = new BigDecimal(num.trim());
        } catch (Exception e) {
            d = BigDecimal.ZERO;
        }
        return d.setScale(scale, BigDecimal.ROUND_HALF_UP).toPlainString();
    }

    public static String getFloatString0N(String num, int scale) {
        return getString(num, scale);
    }

    /** Parses "yyyy-MM-dd HH:mm:ss"; anything else gives the current time, never null. */
    public static Date getDateFromString(String s) {
        try {
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(s);
        } catch (Exception e) {
            return new Date();
        }
    }

    public static boolean isValid(String s) {
        return s != null && s.trim().length() > 0;
    }

    public static boolean isMobileNO(String s) {
        return s != null && s.matches("^1[3-9]\\d{9}$");
    }

    public static double mul(double a, double b) {
        return BigDecimal.valueOf(a).multiply(BigDecimal.valueOf(b)).doubleValue();
    }

    public static double div(double a, double b, int scale) {
        return BigDecimal.valueOf(a).divide(BigDecimal.valueOf(b), scale, BigDecimal.ROUND_HALF_UP).doubleValue();
    }

    /* ---------- preferences ---------- */

    private static SharedPreferences prefs(Context c) {
        return c.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static String getStringPreferences(Context c, String key) {
        return prefs(c).getString(key, "");
    }

    public static void putStringPreferences(Context c, String key, String value) {
        prefs(c).edit().putString(key, value).commit();
    }

    public static boolean getBooleanPreferences(Context c, String key) {
        return prefs(c).getBoolean(key, false);
    }

    public static void putBooleanPreferences(Context c, String key, boolean value) {
        prefs(c).edit().putBoolean(key, value).commit();
    }

    public static int getIntPreferences(Context c, String key) {
        return prefs(c).getInt(key, 0);
    }

    public static void putIntPreferences(Context c, String key, int value) {
        prefs(c).edit().putInt(key, value).commit();
    }

    /* ---------- stored session ---------- */

    /** Fills MyGlobal.user (created when null), loginType and the third-party account from the prefs. */
    public static void loadUserInfo(Context c) {
        MyGlobal g = (MyGlobal) c.getApplicationContext();
        SharedPreferences p = prefs(c);
        if (g.user == null) {
            g.user = new UserItem();
        }
        UserItem u = g.user;
        u.setUserIdx(p.getString("userIdx", ""));
        u.setUserName(p.getString("userName", ""));
        u.setUserEName(p.getString("userEName", ""));
        u.setUserPass(p.getString("userPass", ""));
        u.setPayPass(p.getString("payPass", ""));
        u.setUserIcon(p.getString("userIcon", ""));
        u.setOauthToken(p.getString("oauthToken", ""));
        u.setUserPhone(p.getString("userPhone", ""));
        u.setUserSex(p.getBoolean("userSex", true));
        u.setUserDesc(p.getString("userDesc", ""));
        u.setRealMoney(p.getString("realMoney", ""));
        u.setLockMoney(p.getString("lockMoney", ""));
        u.setStatus(p.getString("status", ""));
        u.setRCcode(p.getString("rcCode", ""));
        u.setRCcount(p.getString("rcCount", ""));
        u.setUserCtType(p.getString("userCtType", ""));
        u.setShowMoney(p.getString("isShowMoney", "0"));
        g.loginType = p.getInt("loginType", 0);
        g.thirdPlatform = p.getString("thirdPlatform", "");
        g.thirdOpenId = p.getString("thirdOpenId", "");
        g.thirdToken = p.getString("thirdToken", "");
        g.thirdSecret = p.getString("thirdSecret", "");
        g.thirdNName = p.getString("thirdNName", "");
        g.thirdIcon = p.getString("thirdIcon", "");
        g.thirdSex = p.getString("thirdSex", "");
    }

    public static void saveUserAllInfo(Context c) {
        MyGlobal g = (MyGlobal) c.getApplicationContext();
        UserItem u = g.user;
        prefs(c).edit()
                .putString("userIdx", u.getUserIdx())
                .putString("userName", u.getUserName())
                .putString("userEName", u.getUserEName())
                .putString("userPass", u.getUserPass())
                .putString("payPass", u.getPayPass())
                .putString("userIcon", u.getUserIcon())
                .putString("oauthToken", u.getOauthToken())
                .putString("userPhone", u.getUserPhone())
                .putBoolean("userSex", u.getUserSex())
                .putString("userDesc", u.getUserDesc())
                .putString("realMoney", u.getRealMoney())
                .putString("lockMoney", u.getLockMoney())
                .putString("status", u.getStatus())
                .putString("rcCode", u.getRCcode())
                .putString("rcCount", u.getRCcount())
                .putString("userCtType", u.getUserCtType())
                .putString("isShowMoney", u.isShowMoney() ? "1" : "0")
                .putInt("loginType", g.loginType)
                .putString("thirdPlatform", g.thirdPlatform)
                .putString("thirdOpenId", g.thirdOpenId)
                .putString("thirdToken", g.thirdToken)
                .putString("thirdSecret", g.thirdSecret)
                .putString("thirdNName", g.thirdNName)
                .putString("thirdIcon", g.thirdIcon)
                .putString("thirdSex", g.thirdSex)
                .commit();
    }

    public static void saveUserBaseInfo(Context c) {
        saveUserAllInfo(c);
    }

    public static void saveUserMoneyInfo(Context c) {
        UserItem u = ((MyGlobal) c.getApplicationContext()).user;
        prefs(c).edit().putString("realMoney", u.getRealMoney()).putString("lockMoney", u.getLockMoney()).commit();
    }

    /** Removes the stored session and reloads, so the user in memory is emptied too. */
    public static void clearUserAllInfo(Context c) {
        SharedPreferences.Editor e = prefs(c).edit();
        for (String k : USER_KEYS) {
            e.remove(k);
        }
        e.commit();
        loadUserInfo(c);
    }

    public static String loadOauthToken(Context c) {
        return prefs(c).getString("oauthToken", "");
    }

    public static String loadMemberIdx(Context c) {
        return prefs(c).getString("userIdx", "");
    }

    /* ---------- device, files, UI ---------- */

    /** 1 Wi-Fi, 2 mobile, 3 none (MyHttpConnection.CONNECT_STATE_*). */
    public static int getNetState(Context c) {
        ConnectivityManager cm = (ConnectivityManager) c.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return MyHttpConnection.CONNECT_STATE_NONE;
        }
        return info.getType() == ConnectivityManager.TYPE_WIFI ? MyHttpConnection.CONNECT_STATE_WIFI
                : MyHttpConnection.CONNECT_STATE_MOBILE;
    }

    public static void setCachePath(Context c) {
        File dir = c.getExternalCacheDir();
        if (dir == null) {
            dir = c.getCacheDir();
        }
        dir.mkdirs();
        MyGlobal.cache_path = dir.getAbsolutePath();
    }

    public static String getSavePath(Context c) {
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        dir.mkdirs();
        return dir.getAbsolutePath() + File.separator;
    }

    public static void copy(String srcPath, String dstPath) throws IOException {
        InputStream in = new FileInputStream(srcPath);
        try {
            OutputStream out = new FileOutputStream(dstPath);
            try {
                byte[] buf = new byte[8192];
                int n;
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

    public static int convertDipToPixels(Context c, int dp) {
        return (int) (dp * c.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int getDisPlayWidth(Context c) {
        return c.getResources().getDisplayMetrics().widthPixels;
    }

    public static String getAppVersionName(Context c) {
        try {
            return c.getPackageManager().getPackageInfo(c.getPackageName(), 0).versionName;
        } catch (Exception e) {
            return "";
        }
    }

    public static void showQuestionView(Context c, String title, String msg, String okText,
            DialogInterface.OnClickListener ok) {
        new AlertDialog.Builder(c).setTitle(title).setMessage(msg).setPositiveButton(okText, ok).show();
    }

    public static void showQuestionView(Context c, String title, String msg, String okText, String cancelText,
            DialogInterface.OnClickListener ok, DialogInterface.OnClickListener cancel) {
        new AlertDialog.Builder(c).setTitle(title).setMessage(msg).setPositiveButton(okText, ok)
                .setNegativeButton(cancelText, cancel).show();
    }
}

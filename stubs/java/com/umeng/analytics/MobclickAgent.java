/*
 * Stand-in for the analytics service's client, which can't be had here: it records the screen
 * sessions the app reports in the log (tag "MobclickAgent") instead of sending them anywhere.
 */
package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

public class MobclickAgent {
    private static final String TAG = "MobclickAgent";

    public static void onResume(Context context) {
        Log.d(TAG, "session start " + context.getClass().getSimpleName());
    }

    public static void onPause(Context context) {
        Log.d(TAG, "session end " + context.getClass().getSimpleName());
    }

    /** There is no analytics service to fetch settings from, so the app keeps running without them. */
    public static void updateOnlineConfig(Context context) {
        Log.d(TAG, "no online config service on this machine");
    }
}

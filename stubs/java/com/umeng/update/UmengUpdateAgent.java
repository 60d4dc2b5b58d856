/*
 * Stand-in for the update service's client, which can't be had here. The app's own version check
 * (App/getAppLastVersion on the backend stand-in) still runs; this one has no service to ask, so it
 * only logs that no update was looked up.
 */
package com.umeng.update;

import android.content.Context;
import android.util.Log;

public class UmengUpdateAgent {
    /**
     * Ignored in this stub, unlike the update client, which looks for updates only over Wi-Fi when
     * this is true.
     */
    public static void setUpdateOnlyWifi(boolean value) {
    }

    public static void update(Context context) {
        Log.d("UmengUpdateAgent", "no update service on this machine");
    }
}

/*
 * One-call toast helper; the duration is a Toast length constant passed straight through.
 */
package com.nordetia.jubaosdk.common.util;

import android.content.Context;
import android.widget.Toast;

public class ToastUtil {

    /** Shown through the application context, so it outlives the screen that asked. */
    public static void showToast(Context context, CharSequence text, int duration) {
        Toast.makeText(context.getApplicationContext(), text, duration).show();
    }
}

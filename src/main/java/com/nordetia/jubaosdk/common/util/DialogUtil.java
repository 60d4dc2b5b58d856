/*
 * Keeps at most one progress dialog in a static field, so showing a new one first dismisses the
 * old one.
 */
package com.nordetia.jubaosdk.common.util;

import android.app.Activity;
import android.app.ProgressDialog;

/**
 * The one progress dialog the SDK shows while an order is on its way.
 */
public class DialogUtil {

    private static ProgressDialog progress;

    public static void showProgress(Activity activity, String message) {
        dismissProgress();
        // Indeterminate and not cancelable, so the user cannot dismiss it; it stays until
        // dismissProgress.
        progress = ProgressDialog.show(activity, null, message, true, false);
    }

    /** Does nothing when none shows. */
    public static void dismissProgress() {
        if (progress != null) {
            progress.dismiss();
            progress = null;
        }
    }
}

/*
 * Static one-shot relay between FWPay.pay and the listener. start stores the listener and payId.
 * deliver hands the first result over and clears the listener, so later calls are dropped until
 * the next start. A new start replaces any listener that was never answered.
 */
package com.nordetia.jubaosdk.shell.cashier;

import android.app.Activity;
import android.content.Context;

import com.nordetia.jubaosdk.common.core.OnPayResultListener;

/**
 * Holds the listener of the payment under way and passes it exactly one result.
 */
public class PayResultSender {

    private static OnPayResultListener listener;
    private static String payId;

    public static void start(OnPayResultListener payListener, String orderPayId) {
        listener = payListener;
        payId = orderPayId;
    }

    /** Code 0 is paid, any other not; only the first result after start reaches the listener. */
    public static void deliver(int code, String message) {
        // Cleared before calling out, so a deliver made from inside the listener, or by a later
        // finish, goes nowhere.
        OnPayResultListener to = listener;
        listener = null;
        if (to == null) {
            return;
        }
        if (code == 0) {
            to.onSuccess(code, message == null ? "" : message, payId);
        } else {
            to.onFailed(code, message == null ? "" : message, payId);
        }
    }

    /** The native plugin that takes this pay data is not part of the SDK, so nothing can be paid this way. */
    public static void send(Context context, Activity activity, String payData, String mode) {
        // Any caller of send gets this failure as the payment's result, if none was delivered yet.
        deliver(-2, "该支付方式不可用");
    }
}

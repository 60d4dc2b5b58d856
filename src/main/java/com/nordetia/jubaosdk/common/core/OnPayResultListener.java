/*
 * Receives one payment's outcome from PayResultSender, which calls onSuccess for code 0 and
 * onFailed for any other code.
 */
package com.nordetia.jubaosdk.common.core;

/**
 * Hears the outcome of one FWPay.pay, once, on the main thread. code 0 is paid.
 */
public interface OnPayResultListener {

    void onSuccess(Integer code, String message, String payId);

    void onFailed(Integer code, String message, String payId);
}

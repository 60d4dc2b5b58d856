/* Stand-in for the chat service's client SDK: the callback of an asynchronous chat call. */
package com.hyphenate;

public interface EMCallBack {
    void onSuccess();

    void onError(int code, String message);

    void onProgress(int progress, String status);
}

/*
 * Runs one JSONApi.post on a Dispatcher thread, maps the reply with SimpleJson.fromJson, and hands
 * either the result or the exception to a JSONCallback. enqueue drives fetch and then deliver, and
 * deliver picks the thread and honours cancel. callbackOnUi is read only at delivery time, after
 * the fetch.
 */
package com.nordetia.jubaosdk.common.http;

import com.nordetia.bluearty.simplejson.SimpleJson;
import com.nordetia.jubaosdk.common.core.Dispatcher;

/**
 * One POST whose reply reaches the callback as responseClassType(): onSuccess with the mapped reply,
 * or onFailed when the call, its status or the mapping fails.
 */
public class JSONCall<T> {

    public interface JSONCallback<T> {

        Class<T> responseClassType();

        void onSuccess(T result);

        void onFailed(Throwable e);
    }

    /**
     * Package-private so JSONRetryCall can run its own loop on the same dispatcher.
     */
    final Dispatcher dispatcher;
    private final String url;
    private final Object body;
    private boolean callbackOnUi;
    /**
     * Volatile because cancel is called on one thread while the pool thread and the main thread
     * read the flag.
     */
    volatile boolean canceled;

    JSONCall(Dispatcher dispatcher, String url, Object body) {
        this.dispatcher = dispatcher;
        this.url = url;
        this.body = body;
    }

    /** True delivers on the main thread, false on the call's own thread. */
    public void setCallbackOnUi(boolean callbackOnUi) {
        this.callbackOnUi = callbackOnUi;
    }

    /** No callback runs after this, and a retrying call stops. */
    public void cancel() {
        canceled = true;
    }

    public void enqueue(final JSONCallback<T> callback) {
        dispatcher.execute(new Runnable() {
            @Override
            public void run() {
                // Final so the success runnable below can capture it.
                final T result;
                try {
                    result = fetch(callback.responseClassType());
                } catch (final Exception e) {
                    deliver(new Runnable() {
                        @Override
                        public void run() {
                            callback.onFailed(e);
                        }
                    });
                    return;
                }
                deliver(new Runnable() {
                    @Override
                    public void run() {
                        callback.onSuccess(result);
                    }
                });
            }
        });
    }

    T fetch(Class<T> type) throws Exception {
        return SimpleJson.fromJson(JSONApi.post(url, body), type);
    }

    void deliver(final Runnable outcome) {
        // Without UI delivery the callback runs on the pool thread that did the fetch.
        if (!callbackOnUi) {
            if (!canceled) {
                outcome.run();
            }
            return;
        }
        dispatcher.post(new Runnable() {
            @Override
            public void run() {
                // Checked again when the runnable runs, so a cancel made on the main thread after
                // the fetch but before this point still drops the callback.
                if (!canceled) {
                    outcome.run();
                }
            }
        });
    }
}

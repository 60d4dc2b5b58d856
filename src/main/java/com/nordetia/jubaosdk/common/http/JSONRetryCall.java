/*
 * Repeats fetch on one pool thread and asks the callback after each reply whether to go again. It
 * sleeps retryWaitMS between tries and stops after retryCount attempts. Outcomes go through the
 * inherited deliver, which the constructor forces onto the main thread. This enqueue overloads
 * JSONCall.enqueue rather than overriding it, so the loop runs only when the call is held as a
 * JSONRetryCall; held as a JSONCall, it makes a single try.
 */
package com.nordetia.jubaosdk.common.http;

import com.nordetia.jubaosdk.common.core.Dispatcher;

/**
 * A call repeated until the callback is content with a reply or retryCount() attempts are spent.
 * Delivers on the main thread.
 */
public class JSONRetryCall<T> extends JSONCall<T> {

    public static abstract class JSONRetryCallback<T> implements JSONCall.JSONCallback<T> {

        /**
         * A value of 1 or less means only one attempt.
         */
        protected abstract int retryCount();

        protected abstract int retryWaitMS();

        /** Asked once after each reply: true asks again. */
        protected abstract boolean retryCallWhen(T result);
    }

    JSONRetryCall(Dispatcher dispatcher, String url, Object body) {
        super(dispatcher, url, body);
        setCallbackOnUi(true);
    }

    /**
     * The last reply goes to onSuccess; a failed attempt is retried, and onFailed hears only the
     * failure of the last one.
     */
    public void enqueue(final JSONRetryCallback<T> callback) {
        dispatcher.execute(new Runnable() {
            @Override
            public void run() {
                // The loop also ends as soon as cancel is seen, and then no callback is made.
                for (int attempt = 1; !canceled; attempt++) {
                    try {
                        final T result = fetch(callback.responseClassType());
                        // With retryCount 3: attempt 1 fails and sleeps, attempt 2 returns a
                        // result retryCallWhen wants repeated and sleeps, and attempt 3 goes to
                        // onSuccess whatever retryCallWhen says.
                        if (!callback.retryCallWhen(result) || attempt >= callback.retryCount()) {
                            deliver(new Runnable() {
                                @Override
                                public void run() {
                                    callback.onSuccess(result);
                                }
                            });
                            return;
                        }
                    } catch (final Exception e) {
                        // An earlier failure is dropped silently and simply retried after the
                        // wait.
                        if (attempt >= callback.retryCount()) {
                            deliver(new Runnable() {
                                @Override
                                public void run() {
                                    callback.onFailed(e);
                                }
                            });
                            return;
                        }
                    }
                    try {
                        Thread.sleep(callback.retryWaitMS());
                    } catch (InterruptedException e) {
                        // An interrupt ends the loop without calling either callback method.
                        return;
                    }
                }
            }
        });
    }
}

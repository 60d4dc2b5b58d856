/*
 * Splits work between one process-wide pool for blocking calls and the main thread's looper for
 * results. execute hands a task to the shared pool; post queues a task on the main thread, where
 * UI callbacks must run.
 */
package com.nordetia.jubaosdk.common.core;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Runs the SDK's network calls on background threads and hands their outcome to the main thread.
 */
public class Dispatcher {

    /**
     * Static, so every Dispatcher shares the same pool; a cached pool makes threads on demand and
     * reuses idle ones.
     */
    private static final ExecutorService POOL = Executors.newCachedThreadPool(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable task) {
            Thread thread = new Thread(task, "jubaosdk-http");
            // Daemon threads do not keep the process alive for a call still in flight.
            thread.setDaemon(true);
            return thread;
        }
    });

    /**
     * Bound to the main looper whichever thread builds the Dispatcher.
     */
    private final Handler main = new Handler(Looper.getMainLooper());

    public void execute(Runnable task) {
        POOL.execute(task);
    }

    public void post(Runnable task) {
        main.post(task);
    }
}

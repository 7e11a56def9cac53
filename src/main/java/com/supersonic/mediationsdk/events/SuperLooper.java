/*
 * Lazily builds one process-wide HandlerThread and a Handler on its looper, so posted Runnables
 * run one at a time, in posting order, off the caller's thread. getLooper is synchronized, so
 * racing first calls still create a single instance.
 */
package com.supersonic.mediationsdk.events;

import android.os.Handler;
import android.os.HandlerThread;

/**
 * Runs posted work on one background thread.
 */
public class SuperLooper {
    private static SuperLooper mInstance;
    private Handler mHandler;

    private SuperLooper() {
        HandlerThread thread = new HandlerThread("SuperLooper");
        thread.start();
        mHandler = new Handler(thread.getLooper());
    }

    public static synchronized SuperLooper getLooper() {
        if (mInstance == null) {
            mInstance = new SuperLooper();
        }

        return mInstance;
    }

    public void post(Runnable runnable) {
        mHandler.post(runnable);
    }
}

/*
 * Runs report work on a single lazily created background looper thread. The constructor starts the
 * thread and binds a Handler to its looper. Work given to runInScheduler runs inline when the
 * caller is already on that thread and is posted otherwise. runInSchedulerDelay always queues the
 * work.
 */
package com.belmeno.mgpa.report.impl.mgpa;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.Process;
import android.util.Log;

public class ReporterHandlerThread extends HandlerThread {

    private static volatile ReporterHandlerThread sDefault;
    private final Handler mHandler;

    public ReporterHandlerThread() {
        super("mgpa-report", Process.THREAD_PRIORITY_URGENT_DISPLAY);
        // start() must come before getLooper(), which waits until the thread's looper is ready.
        start();

        Log.d("TGPA" , "[ReporterHandlerThread]: " + getLooper().toString());
        mHandler = new Handler(getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
            }
        };
    }

    public static ReporterHandlerThread getDefault() {
        if (sDefault == null) {
            // Double-checked locking on the volatile field, so concurrent first callers create
            // only one thread.
            synchronized (ReporterHandlerThread.class) {
                if (sDefault == null) {
                    sDefault = new ReporterHandlerThread();
                }
            }
        }
        return sDefault;
    }

    public void removeCallbacks(Runnable r) {
        if (mHandler != null) {
            mHandler.removeCallbacks(r);
        }
    }

    public void runInScheduler(Runnable r) {
        if (mHandler != null) {

            // Running inline here avoids a second trip through the queue when the caller is
            // already on the looper.
            if (mHandler.getLooper() == Looper.myLooper()) {
                r.run();
            } else {
                mHandler.post(r);
            }
        }
    }

    public void runInSchedulerDelay(Runnable r, long delay) {
        if (mHandler != null) {
            mHandler.postDelayed(r, delay);
        }
    }
}

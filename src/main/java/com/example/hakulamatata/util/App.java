/*
 * Sends Runnables either to the main looper through one shared Handler or to one shared
 * single-thread executor that lives for the whole process.
 */
package com.example.hakulamatata.util;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class App {

    private static final Handler mainHandler = new Handler(Looper.getMainLooper());
    //后台任务按提交顺序依次执行
    private static final ExecutorService backgroundExecutor = Executors.newSingleThreadExecutor();

    public static void runOnMainThread(Runnable runnable) {
        // post always queues the task, even when called on the main thread, so the task runs after
        // the current message has finished.
        mainHandler.post(runnable);
    }

    /**
     * Only an alias of runOnMainThread, with the same queuing behaviour.
     */
    public static void runOnUiThread(Runnable runnable) {
        runOnMainThread(runnable);
    }

    public static void runInBackground(Runnable runnable) {
        backgroundExecutor.execute(runnable);
    }
}

/*
 * Starts a given AsyncTask on the shared thread-pool executor so tasks can run in parallel; a null
 * task is ignored.
 */
package com.soldelor.busdroid.Utils;

import android.os.AsyncTask;

public class AsyncExecutionHelper {
    public static void execute(AsyncTask async) {
        if (async != null) {
            async.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }
}

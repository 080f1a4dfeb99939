package com.syrodex.util;

import android.os.AsyncTask;

/**
 * Runs the SDK's AsyncTasks side by side on the shared thread pool.
 */
public class RFMAsyncTask {
	@SafeVarargs
	public static <P> void executeOnExecutor(AsyncTask<P, ?, ?> task, P... params) {
		task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
	}
}

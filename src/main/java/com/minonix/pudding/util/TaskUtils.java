/*
 * Starts AsyncTasks on the shared thread pool from API 11 on, so they run in parallel rather than
 * one after another; older releases fall back to plain execute.
 */
package com.minonix.pudding.util;

import android.os.AsyncTask;
import android.os.Build;

import com.minonix.pudding.task.CommonTask;

public class TaskUtils {

	@SuppressWarnings("unchecked")
	public static <P,T extends AsyncTask<P, ?, ?>> void execute1(T task, P... params) {
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
		} else {
			task.execute(params);
		}
	}
	
	@SuppressWarnings("unchecked")
	public static <P,T extends CommonTask> void execute(T task, P... params) {
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
		} else {
			task.execute(params);
		}
	}
}

package com.minonix.pudding.task;

import android.os.AsyncTask;

/**
 * 通用异步任务. Subclasses do their work in doInBackground and return whether it succeeded,
 * leaving the result in object or the cause in excption; the listener is told on the main thread.
 */
public abstract class CommonTask extends AsyncTask<Object, Object, Boolean> {

    private OnTaskExecuteListener listener;

    /**
     * Cause of a failure, handed to OnTaskExecuteListener.onFailed.
     */
    protected Exception excption;

    /**
     * Result of a success, handed to OnTaskExecuteListener.onSucceed.
     */
    protected Object object;

    public CommonTask(OnTaskExecuteListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onPreExecute() {
        if (listener != null) {
            listener.onPreExecute();
        }
    }

    @Override
    protected abstract Boolean doInBackground(Object... params);

    @Override
    protected void onPostExecute(Boolean result) {
        if (listener == null) {
            return;
        }
        if (result != null && result) {
            listener.onSucceed(object);
        } else {
            listener.onFailed(excption);
        }
    }
}

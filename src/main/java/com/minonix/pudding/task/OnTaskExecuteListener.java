package com.minonix.pudding.task;

/**
 * 任务执行回调. Callers override only what they need and call super, so every method is a no-op
 * here. CommonTask calls them on the main thread.
 */
public class OnTaskExecuteListener {

    /**
     * Before the task's background work starts.
     */
    public void onPreExecute() {
    }

    /**
     * The task reported success; result is the task's object (null when it set none).
     */
    public void onSucceed(Object result) {
    }

    /**
     * The task reported failure; throwable is the task's excption (may be null).
     */
    public void onFailed(Throwable throwable) {
    }
}

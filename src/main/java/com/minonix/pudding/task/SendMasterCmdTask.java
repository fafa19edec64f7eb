/*
 * Task for sending a master command. doInBackground ignores its parameters and always returns
 * false. The constructor that takes a Context stores it, but nothing shown here reads it.
 */
package com.minonix.pudding.task;

import android.content.Context;

/**
 * 下发主机指令
 */
public class SendMasterCmdTask extends CommonTask {
    private Context context = null;

    /**
     *
     * Constructor.
     * @param ctx
     *            Context
     * @param listener
     *            OnTaskExecuteListener
     */
    public SendMasterCmdTask(Context ctx, OnTaskExecuteListener listener) {
        super(listener);
        context = ctx;
    }

    /**
     *
     * Constructor.
     * @param listener
     *            OnTaskExecuteListener
     */
    public SendMasterCmdTask(OnTaskExecuteListener listener) {
        super(listener);
    }

    @Override
    protected Boolean doInBackground(Object... params) {
        return false;
    }
}

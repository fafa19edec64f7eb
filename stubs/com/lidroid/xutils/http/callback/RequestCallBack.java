/*
 * Stand-in for com.lidroid.xutils.http.callback.RequestCallBack of xUtils 2, which no Maven
 * registry serves. HttpUtils calls it on the main thread.
 */
package com.lidroid.xutils.http.callback;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;

public abstract class RequestCallBack<T> {

    /**
     * Progress of a download (isUploading false); total is -1 when the server sends no length.
     */
    public void onLoading(long total, long current, boolean isUploading) {
    }

    public abstract void onSuccess(ResponseInfo<T> responseInfo);

    public abstract void onFailure(HttpException error, String msg);
}

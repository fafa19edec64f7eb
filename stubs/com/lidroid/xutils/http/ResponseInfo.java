/*
 * Stand-in for com.lidroid.xutils.http.ResponseInfo of xUtils 2, which no Maven registry serves:
 * the result of a successful request.
 */
package com.lidroid.xutils.http;

public final class ResponseInfo<T> {

    /**
     * The response body as text for send, the written file for download.
     */
    public final T result;

    public final int statusCode;

    public ResponseInfo(T result, int statusCode) {
        this.result = result;
        this.statusCode = statusCode;
    }
}

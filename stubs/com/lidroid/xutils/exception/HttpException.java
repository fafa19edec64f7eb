/*
 * Stand-in for com.lidroid.xutils.exception.HttpException of xUtils 2, which no Maven registry
 * serves: the failure HttpUtils reports, with the HTTP status code when there was one.
 */
package com.lidroid.xutils.exception;

public class HttpException extends Exception {

    private int exceptionCode;

    public HttpException(int exceptionCode, String detailMessage) {
        super(detailMessage);
        this.exceptionCode = exceptionCode;
    }

    public HttpException(Throwable cause) {
        super(cause);
    }

    /**
     * The HTTP status code, or 0 when the request failed before a status arrived.
     */
    public int getExceptionCode() {
        return exceptionCode;
    }
}

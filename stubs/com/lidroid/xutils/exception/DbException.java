/*
 * Stand-in for com.lidroid.xutils.exception.DbException of xUtils 2, which no Maven registry
 * serves: the failure DbUtils reports.
 */
package com.lidroid.xutils.exception;

public class DbException extends Exception {

    public DbException(String detailMessage) {
        super(detailMessage);
    }

    public DbException(Throwable cause) {
        super(cause);
    }
}

package com.minonix.pudding.network.exception;

import com.android.volley.VolleyError;

/**
 * A request that reached the server and came back with a nonzero result: errorCode is that
 * result, errorDesc the server's msg. Delivered to Volley error listeners like any VolleyError.
 */
public class ApiException extends VolleyError {

    private static final long serialVersionUID = 1L;

    private int errorCode;

    private String errorDesc;

    public int getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public String getErrorDesc() {
        return errorDesc;
    }

    public void setErrorDesc(String errorDesc) {
        this.errorDesc = errorDesc;
    }

}

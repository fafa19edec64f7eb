package com.minonix.pudding.model.data;

import java.io.Serializable;

/**
 * Envelope of every server answer: {result, msg, data}. result 0 means success; any other value
 * is an error code and msg its text. Subclasses add their own typed data field.
 */
public class JuanRspData implements Serializable {

    private static final long serialVersionUID = 1L;

    private int result;

    private String msg;

    public int getResult() {
        return result;
    }

    public void setResult(int result) {
        this.result = result;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

}

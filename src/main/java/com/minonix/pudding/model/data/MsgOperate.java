package com.minonix.pudding.model.data;

import java.io.Serializable;

/**
 * A link of a message, with its text.
 */
public class MsgOperate implements Serializable {

    private static final long serialVersionUID = 1L;

    private String content;
    private String url;

    public String getContent() {
        return content;
    }

    public String getUrl() {
        return url;
    }

}

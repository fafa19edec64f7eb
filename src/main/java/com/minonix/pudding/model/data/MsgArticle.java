package com.minonix.pudding.model.data;

import java.io.Serializable;

/**
 * An article a message links to.
 */
public class MsgArticle implements Serializable {

    private static final long serialVersionUID = 1L;

    private String url;
    private String imgurl;
    private String content;
    private String title;

    public String getUrl() {
        return url;
    }

    public String getImgurl() {
        return imgurl;
    }

    public String getContent() {
        return content;
    }

    public String getTitle() {
        return title;
    }

}

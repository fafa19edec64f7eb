package com.minonix.pudding.model.data;

import java.io.Serializable;

/**
 * A video of a message: its thumbnail, text and the video url.
 */
public class MsgVideo implements Serializable {

    private static final long serialVersionUID = 1L;

    private String img;
    private String content;
    private String video;

    public String getImg() {
        return img;
    }

    public String getContent() {
        return content;
    }

    public String getVideo() {
        return video;
    }

}

package com.minonix.pudding.model;

import com.minonix.pudding.model.data.JuanReqData;

/**
 * Asks for a share link for a picture or video (content url, thumbnail img, length in seconds;
 * type "1" = video).
 */
public class GetShareContentReq extends JuanReqData {

    private static final long serialVersionUID = 1L;

    private String img;
    private String content;
    private int length;
    private String type;

    public void setImg(String img) {
        this.img = img;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setLength(int length) {
        this.length = length;
    }

    public void setType(String type) {
        this.type = type;
    }

}

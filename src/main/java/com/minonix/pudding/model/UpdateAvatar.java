package com.minonix.pudding.model;

import com.minonix.pudding.model.data.JuanReqData;

/**
 * Sets the user's avatar to an image already uploaded (the path the upload returned).
 */
public class UpdateAvatar extends JuanReqData {

    private static final long serialVersionUID = 1L;

    private String imgPath;

    public void setImgPath(String imgPath) {
        this.imgPath = imgPath;
    }

}

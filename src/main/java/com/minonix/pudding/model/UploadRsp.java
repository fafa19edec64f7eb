package com.minonix.pudding.model;

import com.minonix.pudding.model.data.JuanRspData;

/**
 * Answer to an image upload: where the server keeps the image.
 */
public class UploadRsp extends JuanRspData {

    private static final long serialVersionUID = 1L;

    private UploadData data;

    public UploadData getData() {
        return data;
    }

    public static class UploadData {

        private String img;

        public String getImg() {
            return img;
        }

    }

}

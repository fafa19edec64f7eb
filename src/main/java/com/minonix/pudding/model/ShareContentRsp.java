package com.minonix.pudding.model;

import com.minonix.pudding.model.data.JuanRspData;

/**
 * Answer with the page that shares a picture or video: its url, title and description.
 */
public class ShareContentRsp extends JuanRspData {

    private static final long serialVersionUID = 1L;

    private ShareContent data;

    public ShareContent getData() {
        return data;
    }

    public static class ShareContent {

        private String url;
        private String title;
        private String desc;

        public String getUrl() {
            return url;
        }

        public String getTitle() {
            return title;
        }

        public String getDesc() {
            return desc;
        }

    }

}

package com.minonix.pudding.model;

import com.minonix.pudding.model.data.JuanRspData;

import java.io.Serializable;
import java.util.List;

/**
 * Answer with the current promotion of the home page: its id and its pictures with links.
 */
public class HomePageOperateRsp extends JuanRspData {

    private static final long serialVersionUID = 1L;

    private HomePageOperateData data;

    public HomePageOperateData getData() {
        return data;
    }

    public static class HomePageOperateData implements Serializable {

        private static final long serialVersionUID = 1L;

        private String id;
        private List<HomePageOperateImg> imgs;

        public String getId() {
            return id;
        }

        public List<HomePageOperateImg> getImgs() {
            return imgs;
        }

    }

    public static class HomePageOperateImg implements Serializable {

        private static final long serialVersionUID = 1L;

        private String pic;
        private String url;

        public String getPic() {
            return pic;
        }

        public String getUrl() {
            return url;
        }

    }

}

package com.minonix.pudding.gallery.entity;

import com.minonix.pudding.model.data.JuanRspData;

import java.util.List;

/**
 * Answer with one page of the robot's cloud gallery.
 */
public class PuddingCloudListRsp extends JuanRspData {

    private static final long serialVersionUID = 1L;

    private PuddingCloudList data;

    public PuddingCloudList getData() {
        return data;
    }

    public static class PuddingCloudList {

        private List<PuddingCloudImageEntity> messages;

        public List<PuddingCloudImageEntity> getMessages() {
            return messages;
        }

    }

}

package com.minonix.pudding.gallery.entity;

import com.minonix.pudding.model.data.JuanReqData;

/**
 * Asks for one page of the robot's cloud gallery.
 */
public class PuddingCloudListReq extends JuanReqData {

    private static final long serialVersionUID = 1L;

    private int page;

    public void setPage(int page) {
        this.page = page;
    }

}

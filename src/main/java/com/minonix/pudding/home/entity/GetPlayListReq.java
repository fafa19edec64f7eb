package com.minonix.pudding.home.entity;

import com.minonix.pudding.model.data.JuanReqData;

/**
 * Asks for one page of the resources of category cid (name).
 */
public class GetPlayListReq extends JuanReqData {

    private static final long serialVersionUID = 1L;

    private int cid;
    private String name;
    private int page;

    public void setCid(int cid) {
        this.cid = cid;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPage(int page) {
        this.page = page;
    }

}

package com.minonix.pudding.model;

import com.minonix.pudding.model.data.JuanReqData;

/**
 * Asks for one page of the user's collection: type 1 single resources, 2 albums.
 */
public class CollectionListReq extends JuanReqData {

    private static final long serialVersionUID = 1L;

    private int type;
    private int page;

    public void setType(int type) {
        this.type = type;
    }

    public void setPage(int page) {
        this.page = page;
    }

}

package com.minonix.pudding.model;

import com.minonix.pudding.model.data.JuanReqData;

/**
 * Asks for the resources of a collected album (category catid).
 */
public class CollectionAlbumReq extends JuanReqData {

    private static final long serialVersionUID = 1L;

    private int catid;

    public void setCatid(int catid) {
        this.catid = catid;
    }

}

package com.minonix.pudding.model;

import com.minonix.pudding.model.data.JuanRspData;

/**
 * Answer to CollectionAlbumReq.
 */
public class CollectionAlbumRsp extends JuanRspData {

    private static final long serialVersionUID = 1L;

}

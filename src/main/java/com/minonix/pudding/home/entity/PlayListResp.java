package com.minonix.pudding.home.entity;

import com.minonix.pudding.model.data.JuanRspData;

/**
 * Answer with one page of the resources of a category.
 */
public class PlayListResp extends JuanRspData {

    private static final long serialVersionUID = 1L;

    private PlayResourceData data;

    public PlayResourceData getData() {
        return data;
    }

}

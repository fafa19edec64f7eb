package com.minonix.pudding.gallery.entity;

import com.minonix.pudding.model.data.JuanReqData;

import java.util.List;

/**
 * Deletes pictures of the cloud gallery.
 */
public class PuddingImageDeleteReq extends JuanReqData {

    private static final long serialVersionUID = 1L;

    private List<Integer> ids;

    public void setIds(List<Integer> ids) {
        this.ids = ids;
    }

}

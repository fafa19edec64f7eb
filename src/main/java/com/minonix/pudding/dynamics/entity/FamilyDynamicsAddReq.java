package com.minonix.pudding.dynamics.entity;

import com.minonix.pudding.model.data.JuanReqData;

import java.util.ArrayList;

/**
 * Keeps the moments with these ids in the cloud gallery.
 */
public class FamilyDynamicsAddReq extends JuanReqData {

    private static final long serialVersionUID = 1L;

    private ArrayList<Integer> ids;

    public void setIds(ArrayList<Integer> ids) {
        this.ids = ids;
    }

}

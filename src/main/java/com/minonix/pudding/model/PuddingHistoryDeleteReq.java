package com.minonix.pudding.model;

import com.minonix.pudding.model.data.JuanReqData;

import java.util.List;

/**
 * Deletes entries of the robot's play history.
 */
public class PuddingHistoryDeleteReq extends JuanReqData {

    private static final long serialVersionUID = 1L;

    private List<Integer> ids;

    public void setIds(List<Integer> ids) {
        this.ids = ids;
    }

}

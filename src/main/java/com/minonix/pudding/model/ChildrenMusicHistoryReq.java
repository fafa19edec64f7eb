package com.minonix.pudding.model;

import com.minonix.pudding.model.data.JuanReqData;

/**
 * Asks for one page of what the robot played for the morning call or the bedtime story.
 */
public class ChildrenMusicHistoryReq extends JuanReqData {

    private static final long serialVersionUID = 1L;

    private String type;
    private int page;

    public void setPage(int page) {
        this.page = page;
    }

    public void setMorringType() {
        this.type = "morning";
    }

    public void setBedTimeType() {
        this.type = "bedtime";
    }

}

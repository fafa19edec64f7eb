package com.minonix.pudding.model;

import com.minonix.pudding.model.data.JuanReqData;

/**
 * Asks for the children's alarms of one kind, with their resources: the morning call or the
 * bedtime story.
 */
public class MorningCallReq extends JuanReqData {

    private static final long serialVersionUID = 1L;

    private String type;

    public void setMorningtType() {
        this.type = "morning";
    }

    public void setBedTimeType() {
        this.type = "bedtime";
    }

}

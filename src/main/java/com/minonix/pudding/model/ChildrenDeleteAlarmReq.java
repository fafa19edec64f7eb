package com.minonix.pudding.model;

import com.google.gson.annotations.SerializedName;
import com.minonix.pudding.model.data.JuanReqData;

/**
 * Deletes a children's alarm.
 */
public class ChildrenDeleteAlarmReq extends JuanReqData {

    private static final long serialVersionUID = 1L;

    @SerializedName("alarm_id")
    private int alarmId;

    public void setAlarmId(int alarmId) {
        this.alarmId = alarmId;
    }

}

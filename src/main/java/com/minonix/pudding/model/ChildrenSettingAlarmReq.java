package com.minonix.pudding.model;

import com.minonix.pudding.model.data.JuanReqData;

import java.util.List;

/**
 * Saves a children's alarm (morning call or bedtime): the week days it rings on, the time of day
 * (timer) and the id of the alarm it changes.
 */
public class ChildrenSettingAlarmReq extends JuanReqData {

    private static final long serialVersionUID = 1L;

    private String type;
    private List<Integer> week;
    private long timer;
    private int id;

    public List<Integer> getWeek() {
        return week;
    }

    public void setWeek(List<Integer> week) {
        this.week = week;
    }

    public long getTimer() {
        return timer;
    }

    public void setTimer(long timer) {
        this.timer = timer;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setMorringType() {
        this.type = "morning";
    }

    public void setBedTimeType() {
        this.type = "bedtime";
    }

}

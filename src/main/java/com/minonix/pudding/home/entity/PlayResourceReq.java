package com.minonix.pudding.home.entity;

import com.minonix.pudding.model.data.JuanReqData;

/**
 * Plays resource resId of category categoryId on the robot. act says where it is started from: 0 a
 * list, 2 the next one, 8 the collection, 9 the morning call, 10 the bedtime story, 11 their history.
 */
public class PlayResourceReq extends JuanReqData {

    private static final long serialVersionUID = 1L;

    private int categoryId;
    private int resId;
    private int act;
    private String src;
    private String type;

    public void setCategoryId(int categoryId) {
        this.categoryId = categoryId;
    }

    public void setResId(int resId) {
        this.resId = resId;
    }

    public void setAct(int act) {
        this.act = act;
    }

    public void setSrc(String src) {
        this.src = src;
    }

    /**
     * Marks the play as started from the video screen.
     */
    public void setVideoType() {
        this.type = "video";
    }

}

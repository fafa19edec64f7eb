package com.minonix.pudding.model.data;

import com.lidroid.xutils.db.annotation.Id;

/**
 * Row of the guide table: a guide (its name is the record id) and its flag, 1 once it was shown.
 */
public class GuideDB {

    @Id
    private String guideName;
    private int guideFlag;

    public void setGuideName(String guideName) {
        this.guideName = guideName;
    }

    public int getGuideFlag() {
        return guideFlag;
    }

    public void setGuideFlag(int guideFlag) {
        this.guideFlag = guideFlag;
    }

}

package com.minonix.pudding.model.data;

/**
 * An expression the robot can show: its description, its number (type) and the picture shown for it.
 */
public class EmotionData {

    private String desc;
    private int type;
    private int drawableRes;

    public String getDesc() {
        return desc;
    }

    public int getType() {
        return type;
    }

    public int getDrawableRes() {
        return drawableRes;
    }

    public EmotionData(String desc, int type, int drawableRes) {
        this.desc = desc;
        this.type = type;
        this.drawableRes = drawableRes;
    }

}

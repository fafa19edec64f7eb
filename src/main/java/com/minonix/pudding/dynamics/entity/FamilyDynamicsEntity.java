package com.minonix.pudding.dynamics.entity;

import java.io.Serializable;

/**
 * A family moment the robot recorded: a photo (type 0) or video (type 1) with its thumbnail, url
 * (content), length in seconds and time in ms. In the list, category -1 marks a date row and -2 a
 * moment; showTopLine and showBottomLine draw the time line around it.
 */
public class FamilyDynamicsEntity implements Serializable {

    private static final long serialVersionUID = 1L;

    private int id;
    private int category;
    private long time;
    private int type;
    private String content;
    private String thumb;
    private int length;
    private boolean showTopLine;
    private boolean showBottomLine;

    public int getId() {
        return id;
    }

    public int getCategory() {
        return category;
    }

    public void setCategory(int category) {
        this.category = category;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public int getType() {
        return type;
    }

    public String getContent() {
        return content;
    }

    public String getThumb() {
        return thumb;
    }

    public int getLength() {
        return length;
    }

    public boolean isShowTopLine() {
        return showTopLine;
    }

    public void setShowTopLine(boolean showTopLine) {
        this.showTopLine = showTopLine;
    }

    public boolean isShowBottomLine() {
        return showBottomLine;
    }

    public void setShowBottomLine(boolean showBottomLine) {
        this.showBottomLine = showBottomLine;
    }

    public boolean isVideo() {
        return type == 1;
    }

}

package com.minonix.pudding.home.entity;

import java.io.Serializable;

/**
 * The resource being played (id in category catid, named cname) and the act it was started with,
 * the act of PlayResourceReq: 8 from the collection, 9 the morning call, 10 the bedtime story, 11 their
 * history, 12 an interactive story.
 */
public class PlayInfoContent implements Serializable {

    private static final long serialVersionUID = 1L;

    private int id;
    private int catid;
    private String title;
    private String url;
    private String src;
    private String pic;
    private String cname;
    private long length;
    private int favoriteId;
    private int act;

    public int getId() {
        return id;
    }

    public int getCatid() {
        return catid;
    }

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }

    public String getSrc() {
        return src;
    }

    public String getPic() {
        return pic;
    }

    public String getCname() {
        return cname;
    }

    public long getLength() {
        return length;
    }

    public int getFavoriteId() {
        return favoriteId;
    }

    public boolean isFarorite() {
        return act == 8;
    }

    public boolean isChildrenMorning() {
        return act == 9;
    }

    public boolean isChildrenNight() {
        return act == 10;
    }

    public boolean isChildrenHistory() {
        return act == 11;
    }

    public boolean isInterStory() {
        return act == 12;
    }

}

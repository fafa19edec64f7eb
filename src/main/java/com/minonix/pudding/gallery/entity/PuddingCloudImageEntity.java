package com.minonix.pudding.gallery.entity;

import java.io.Serializable;

/**
 * A photo (type 0) or video (type 1) the robot keeps in the cloud: thumbnail, url (content), time in
 * ms and length in seconds.
 */
public class PuddingCloudImageEntity implements Serializable {

    private static final long serialVersionUID = 1L;

    private int id;
    private String thumb;
    private String content;
    private long time;
    private int type;
    private int length;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getThumb() {
        return thumb;
    }

    public void setThumb(String thumb) {
        this.thumb = thumb;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getLength() {
        return length;
    }

    public void setLength(int length) {
        this.length = length;
    }

    public boolean isVideo() {
        return type == 1;
    }

}

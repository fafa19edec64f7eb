package com.minonix.pudding.model.data;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A message from the robot (masterId): its time, the date it is listed under, its category (-1 for a
 * date header of the list) and what it carries: text, links, pictures, articles or videos.
 */
public class Msg implements Serializable {

    private static final long serialVersionUID = 1L;

    private String masterId;
    private String time;
    private String date;
    private String content;
    private int category;
    private int unread;
    private Data data;
    private List<MsgOperate> urls;
    private ArrayList<String> images;
    private List<MsgArticle> articles;
    private List<MsgVideo> videos;

    public String getMasterId() {
        return masterId;
    }

    public void setMasterId(String masterId) {
        this.masterId = masterId;
    }

    public String getTime() {
        return time;
    }

    public String getDate() {
        return date;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public int getCategory() {
        return category;
    }

    public void setCategory(int category) {
        this.category = category;
    }

    public int getUnread() {
        return unread;
    }

    public Data getData() {
        return data;
    }

    public List<MsgOperate> getUrls() {
        return urls;
    }

    public ArrayList<String> getImages() {
        return images;
    }

    public List<MsgArticle> getArticles() {
        return articles;
    }

    public List<MsgVideo> getVideos() {
        return videos;
    }

    /**
     * The filter or action carried by the content of this message (a messages answer in JSON).
     */
    public MsgAction getMsgAction() {
        return new MsgAction(content);
    }

    public static class Data implements Serializable {

        private static final long serialVersionUID = 1L;

        private String content;

        public String getContent() {
            return content;
        }

    }

}

package com.minonix.pudding.model.push;

/**
 * A push message: its type, the robot it is about (mcid), a title and the text to show (aps.content).
 */
public class PushMsg {

    private int type;
    private Aps aps;
    private String mcid;
    private String title;

    public int getType() {
        return type;
    }

    public Aps getAps() {
        return aps;
    }

    public String getMcid() {
        return mcid;
    }

    public String getTitle() {
        return title;
    }

    public static class Aps {

        private String content;

        public String getContent() {
            return content;
        }

    }

}

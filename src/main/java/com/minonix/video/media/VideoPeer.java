package com.minonix.video.media;

/**
 * The other side of a call. The ticket is an optional pass sent along with a call request.
 */
public class VideoPeer {
    private String userId;
    private String ticket;

    public VideoPeer(String userId) {
        this(userId, null);
    }

    public VideoPeer(String userId, String ticket) {
        this.userId = userId;
        this.ticket = ticket;
    }

    public String getUserId() {
        return userId;
    }

    public String getTicket() {
        return ticket;
    }
}

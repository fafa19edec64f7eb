package com.minonix.video.media;

/**
 * Who the local side is when it logs in to the signalling server.
 */
public class VideoCredential {
    private String userId;
    private String token;
    private UserType userType;
    private String bizType;

    public VideoCredential(String userId, String token, UserType userType, String bizType) {
        this.userId = userId;
        this.token = token;
        this.userType = userType;
        this.bizType = bizType;
    }

    public String getUserId() {
        return userId;
    }

    public String getToken() {
        return token;
    }

    public UserType getUserType() {
        return userType;
    }

    public String getBizType() {
        return bizType;
    }
}

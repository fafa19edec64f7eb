/*
 * Abstract base that adds a user id, business type and native user id to the type and body kept by
 * Message2. getCallSession builds a CallSession from userId and bizType on first use and returns
 * the same object afterwards. Subclasses override it to copy extra fields such as the sid onto
 * that cached session.
 */
package com.minonix.video.internal.live.model;

import com.minonix.video.internal.live.model.call.CallSession;

/**
 * 有userId和bizType类型的消息
 */
public abstract class UserMessage extends Message2 {
    /**
     * 用户ID
     */
    private String userId;

    /**
     * 业务类型
     */
    private String bizType;

    /**
     * Native层使用的用户ID
     */
    private long nativeUserId;

    /**
     * Marked transient so the cached session is left out when the message is serialized.
     */
    private transient CallSession mCallSession;

    public UserMessage() {
        super();
    }

    public UserMessage(String type, String userId, String bizType, MessageBody body) {
        super(type, body);
        this.userId = userId;
        this.bizType = bizType;
    }

    public CallSession getCallSession() {
        // The session is built only once, so calling setUserId or setBizType after the first
        // getCallSession does not update the cached session.
        if (mCallSession != null) {
            return mCallSession;
        }
        mCallSession = new CallSession(getUserId(), getBizType());
        return mCallSession;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getBizType() {
        return bizType;
    }

    public void setBizType(String bizType) {
        this.bizType = bizType;
    }

    public long getNativeUserId() {
        return nativeUserId;
    }

    public void setNativeUserId(long nativeUserId) {
        this.nativeUserId = nativeUserId;
    }
}

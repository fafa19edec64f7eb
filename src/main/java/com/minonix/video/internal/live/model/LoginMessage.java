/*
 * Builds a "login" user message around a LoginBody; the local IP is looked up only when
 * NetworkUtil2 reports a connection, otherwise the body gets an empty string.
 */
package com.minonix.video.internal.live.model;

import android.content.Context;

import com.minonix.video.internal.net.NetworkUtil2;

public class LoginMessage extends UserMessage {
    public LoginMessage(Context context, String nativeId, boolean isRobot, String userId,
                        String token, String appVer, boolean resetCall) {
        super("login", nativeId, userId,
                new LoginBody(token, appVer, isRobot, resetCall,
                        NetworkUtil2.isNetworkConnected(context) ?
                                NetworkUtil2.getLocalIpAddress(context) : ""));
    }
}

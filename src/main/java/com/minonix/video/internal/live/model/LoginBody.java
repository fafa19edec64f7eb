/*
 * Login payload carrying the caller's token, app version, robot flag, reset flag and local IP,
 * plus fixed protocol and SDK version strings and the OS version, maker plus device name, and
 * model read from android.os.Build at construction. Both constructors set localPort to 6006 and
 * the same fixed strings.
 */
package com.minonix.video.internal.live.model;

import android.os.Build;

public class LoginBody extends MessageBody {
    private String token;
    private String appVer;
    public final String ver;
    public final String sdkVer;
    public final String os;
    public final String osVer;
    public final String device;
    public final String model;
    private boolean robot = false;
    private final int localPort;
    private String localIp;
    private boolean resetCall;

    /**
     * This constructor leaves token, appVer and localIp null and both flags false; token, appVer
     * and the flags can be set later through setters, localIp cannot.
     */
    public LoginBody() {
        super("login");
        this.localPort = 6006;
        this.ver = "1";
        this.sdkVer = "1.2.0";
        this.os = "ANDROID";
        this.osVer = Build.VERSION.RELEASE;
        this.device = Build.MANUFACTURER + " " + Build.DEVICE;
        this.model = Build.MODEL;
    }

    /**
     * localIp may arrive as "", which LoginMessage passes when there is no network connection.
     */
    public LoginBody(String token, String appVer, boolean isRobot, boolean resetCall, String localIp) {
        super("login");
        this.localPort = 6006;
        this.token = token;
        this.appVer = appVer;
        this.robot = isRobot;
        this.localIp = localIp;

        this.ver = "1";
        this.sdkVer = "1.2.0";
        this.os = "ANDROID";
        this.osVer = Build.VERSION.RELEASE;
        this.device = Build.MANUFACTURER + " " + Build.DEVICE;
        this.model = Build.MODEL;
        this.resetCall = resetCall;
    }

    public boolean isRobot() {
        return robot;
    }

    public void setRobot(boolean robot) {
        this.robot = robot;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getAppVer() {
        return appVer;
    }

    public void setAppVer(String appVer) {
        this.appVer = appVer;
    }

    public boolean isResetCall() {
        return resetCall;
    }

    public void setResetCall(boolean resetCall) {
        this.resetCall = resetCall;
    }
}

/*
 * Describes the client app in requests: platform, package name, version name and code, locale,
 * channel and OS version, all filled with fixed defaults on construction.
 */
package com.minonix.pudding.model.data;

import com.minonix.pudding.AppConfig;

import java.io.Serializable;

public class NewReqApp implements Serializable {

    private static final long serialVersionUID = 1L;
    /**
     * 平台.
     */
    private String via;

    /**
     * 包名.
     */
    private String app;

    /**
     * 版本(app版本号,标识用户真正输入的版本号).
     */
    private String aver;

    /**
     * 版本(统计、升级用户使用的内部版本号).
     */
    private int cver;

    /**
     * 本地.
     */
    private String local;

    /**
     * 渠道（用于统计）.
     */
    private int ch;

    /**
     * 移动平台的系统版本号.
     */
    private int osver;

    /**
     * Every field gets a value here, so a fresh instance holds no null strings; the setters can
     * override each default afterwards.
     */
    public NewReqApp() {
        setVia("android");
        setApp("com.minonix.pudding.android");
        setAver("1.0");
        // cver and ch come from AppConfig, so they follow the build, while the other values are
        // literals in this constructor.
        setCver(AppConfig.CLIENT_VERSION_CODE);
        // osver is sent as 0 unless a caller sets it after construction.
        setOsver(0);
        setLocal("rus-RU");
        setCh(AppConfig.APP_CHANNEL_NUMBER);
    }

    public String getVia() {
        return via;
    }

    public void setVia(String via) {
        this.via = via;
    }

    public String getApp() {
        return app;
    }

    public void setApp(String app) {
        this.app = app;
    }

    public String getAver() {
        return aver;
    }

    public void setAver(String aver) {
        this.aver = aver;
    }

    public int getCver() {
        return cver;
    }

    public void setCver(int cver) {
        this.cver = cver;
    }

    public String getLocal() {
        return local;
    }

    public void setLocal(String local) {
        this.local = local;
    }

    public int getCh() {
        return ch;
    }

    public void setCh(int ch) {
        this.ch = ch;
    }

    public int getOsver() {
        return osver;
    }

    public void setOsver(int osver) {
        this.osver = osver;
    }

}

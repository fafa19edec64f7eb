/*
 * Base for request bodies sent to the backend, carrying app info, the user id and the login token.
 */
package com.minonix.pudding.model.data;

import com.minonix.pudding.util.AccountUtil;

import java.io.Serializable;

/**
 * @类名 JuanReqBaseData
 * @描述 作为中间层,和后台交互的model基类. 所有与后台交互的子类都继承.
 *
 */
public class JuanReqBaseData implements Serializable {

    private static final long serialVersionUID = 1L;

    private ReqApp app;

    private String myid;

    private String token;

    /**
     * Reads the user id and token from AccountUtil once, at construction, so a later login or
     * logout does not change an existing instance; token stays null when there is no login data.
     */
    public JuanReqBaseData() {
        setApp(new ReqApp());
        setMyid(AccountUtil.getUserId());
        LoginData loginData = AccountUtil.getLoginData();
        if (null != loginData) {
            setToken(loginData.getToken());
        }
    }

    public ReqApp getApp() {
        return app;
    }

    public void setApp(ReqApp app) {
        this.app = app;
    }

    public String getMyid() {
        return myid;
    }

    public void setMyid(String myid) {
        this.myid = myid;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

}

package com.minonix.pudding.model;

import com.minonix.pudding.model.data.JuanRspData;
import com.minonix.pudding.model.data.LoginData;

/**
 * Answer to a login: the account and its robots.
 */
public class LoginRsp extends JuanRspData {

    private static final long serialVersionUID = 1L;

    private LoginData data;

    public LoginData getData() {
        return data;
    }

}

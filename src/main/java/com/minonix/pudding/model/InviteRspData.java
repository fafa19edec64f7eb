package com.minonix.pudding.model;

import com.google.gson.annotations.SerializedName;
import com.minonix.pudding.model.data.JuanRspData;
import com.minonix.pudding.model.data.Registed;

/**
 * Answer to an invitation: whether the invited phone number already has an account.
 */
public class InviteRspData extends JuanRspData {

    private static final long serialVersionUID = 1L;

    @SerializedName("data")
    private Registed regist;

    public Registed getRegist() {
        return regist;
    }

}

package com.minonix.pudding.update.entity;

import com.minonix.pudding.model.data.JuanRspData;

import java.util.List;

/**
 * Answer to the app update check: the newer versions, the first one to install.
 */
public class CheckUpdateRsp extends JuanRspData {

    private static final long serialVersionUID = 1L;

    private List<CheckUpdateRspData> data;

    public List<CheckUpdateRspData> getData() {
        return data;
    }

}

package com.minonix.pudding.model;

import com.minonix.pudding.model.data.JuanRspData;
import com.minonix.pudding.model.data.MainctrlListData;

/**
 * Answer with the robots the account belongs to.
 */
public class MainctrlListRsp extends JuanRspData {

    private static final long serialVersionUID = 1L;

    private MainctrlListData data;

    public MainctrlListData getData() {
        return data;
    }

}

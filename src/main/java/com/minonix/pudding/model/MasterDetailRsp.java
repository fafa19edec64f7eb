package com.minonix.pudding.model;

import com.minonix.pudding.model.data.JuanRspData;
import com.minonix.pudding.model.data.MasterDetail;

/**
 * Answer with the full record of one robot.
 */
public class MasterDetailRsp extends JuanRspData {

    private static final long serialVersionUID = 1L;

    private MasterDetail data;

    public MasterDetail getData() {
        return data;
    }

}

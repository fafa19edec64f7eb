package com.minonix.pudding.configwifi.entity;

import com.minonix.pudding.configwifi.data.BabyInfoData;
import com.minonix.pudding.model.data.JuanRspData;

import java.util.List;

/**
 * Answer with the child of the robot.
 */
public class GetBabyInfoRsp extends JuanRspData {

    private static final long serialVersionUID = 1L;

    private List<BabyInfoData> data;

    public List<BabyInfoData> getData() {
        return data;
    }

}

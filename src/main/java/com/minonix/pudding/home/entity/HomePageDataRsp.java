package com.minonix.pudding.home.entity;

import com.minonix.pudding.home.model.HomePageCenterData;
import com.minonix.pudding.model.data.JuanRspData;

import java.util.List;

/**
 * Answer with the home content tree of a robot: its root entries, each with its childs.
 */
public class HomePageDataRsp extends JuanRspData {

    private static final long serialVersionUID = 1L;

    private List<HomePageCenterData> data;

    public List<HomePageCenterData> getData() {
        return data;
    }

}

package com.minonix.pudding.model;

import com.minonix.pudding.model.data.InfoItem;
import com.minonix.pudding.model.data.JuanRspData;

import java.util.List;

/**
 * Answer with the robot's information page: a list of key/value lines.
 */
public class InfoRsp extends JuanRspData {

    private static final long serialVersionUID = 1L;

    private InfoData data;

    public InfoData getData() {
        return data;
    }

    public static class InfoData {

        private List<InfoItem> list;

        public List<InfoItem> getList() {
            return list;
        }

    }

}

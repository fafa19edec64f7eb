package com.minonix.pudding.model;

import com.minonix.pudding.model.data.JuanRspData;

/**
 * Answer to ChildrenSettingAlarmReq: the id of the saved alarm.
 */
public class ChildrenSettingAlarmRsp extends JuanRspData {

    private static final long serialVersionUID = 1L;

    private ChildrenSettingAlarm data;

    public ChildrenSettingAlarm getData() {
        return data;
    }

    public static class ChildrenSettingAlarm {

        private int alarm_id;

        public int getAlarm_id() {
            return alarm_id;
        }

    }

}

package com.minonix.pudding.model;

import com.minonix.pudding.model.data.JuanRspData;

/**
 * Answer to GetConfigWifiResultReq. data.result is "success" once the robot is online; binded says
 * whether it is bound to the user (mainctl is then its id), bindtel is the phone it is bound to otherwise.
 */
public class GetConfigWifiResultRsp extends JuanRspData {

    private static final long serialVersionUID = 1L;

    private ConfigWifiResult data;

    public ConfigWifiResult getData() {
        return data;
    }

    public static class ConfigWifiResult {

        private String result;
        private boolean binded;
        private String mainctl;
        private String bindtel;

        public String getResult() {
            return result;
        }

        public boolean isBinded() {
            return binded;
        }

        public String getMainctl() {
            return mainctl;
        }

        public String getBindtel() {
            return bindtel;
        }

    }

}

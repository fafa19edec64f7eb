package com.minonix.pudding.model;

import com.minonix.pudding.model.data.JuanRspData;

import java.util.List;

/**
 * Answer with the newest software version for the robot and the modules it would update.
 */
public class GetMasterMaxVersionRsp extends JuanRspData {

    private static final long serialVersionUID = 1L;

    private MasterMaxData data;

    public MasterMaxData getData() {
        return data;
    }

    public static class MasterMaxData {

        private String version;
        private List<UpdateModules> modules;

        public String getVersion() {
            return version;
        }

        public List<UpdateModules> getModules() {
            return modules;
        }

    }

    public static class UpdateModules {

        private String feature;

        public String getFeature() {
            return feature;
        }

    }

}

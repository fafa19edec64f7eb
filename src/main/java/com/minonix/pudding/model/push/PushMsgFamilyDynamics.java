package com.minonix.pudding.model.push;

/**
 * A push message (type 102) telling that the robot (mcid) has new family moments, up to data.maxid.
 */
public class PushMsgFamilyDynamics {

    private Data data;
    private String mcid;

    public Data getData() {
        return data;
    }

    public String getMcid() {
        return mcid;
    }

    public static class Data {

        private int maxid;

        public int getMaxid() {
            return maxid;
        }

    }

}

package com.minonix.pudding.model.data;

/**
 * Data of the close-range TTS commands: the user (uid) talking through the robot.
 */
public class NearHeartReqData extends JuanReqMasterCmdData {

    private static final long serialVersionUID = 1L;

    private String uid;

    public void setUid(String uid) {
        this.uid = uid;
    }

}

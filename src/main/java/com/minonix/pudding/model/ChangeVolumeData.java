package com.minonix.pudding.model;

import com.minonix.pudding.model.data.JuanReqMasterCmdData;

/**
 * Data of the command that sets the robot's volume.
 */
public class ChangeVolumeData extends JuanReqMasterCmdData {

    private static final long serialVersionUID = 1L;

    private double volume;

    public void setVolume(double volume) {
        this.volume = volume;
    }

}

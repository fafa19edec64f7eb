package com.minonix.pudding.model.data;

/**
 * A command the server passes on to the robot: action is "Module/command" (e.g.
 * "VoiceServer/textToSpeech"), data its arguments, usually a JuanReqMasterCmdData.
 */
public class JuanHttpMasterCmd extends JuanReqData {

    private static final long serialVersionUID = 1L;

    private String action;
    private Object data;

    public void setAction(String action) {
        this.action = action;
    }

    public void setData(Object data) {
        this.data = data;
    }

}

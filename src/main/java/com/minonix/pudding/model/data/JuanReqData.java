package com.minonix.pudding.model.data;

import com.minonix.pudding.util.AccountUtil;

/**
 * Base of every request body: the app, myid and token of JuanReqBaseData, plus the robot the
 * request is about (mainctl), the current robot unless set otherwise: the screens that build a bare
 * request (robot info, versions, defence, night mode, voice, manager role) mean the current robot.
 * Gson leaves mainctl out while it is null.
 */
public class JuanReqData extends JuanReqBaseData {

    private static final long serialVersionUID = 1L;

    private String mainctl = AccountUtil.getCurrentMasterId();

    public String getMainctl() {
        return mainctl;
    }

    public void setMainctl(String mainctl) {
        this.mainctl = mainctl;
    }

}

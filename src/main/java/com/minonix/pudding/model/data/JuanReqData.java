package com.minonix.pudding.model.data;

/**
 * Base of every request body: the app, myid and token of JuanReqBaseData, plus the robot the
 * request is about (mainctl). Gson leaves mainctl out while it is null.
 */
public class JuanReqData extends JuanReqBaseData {

    private static final long serialVersionUID = 1L;

    private String mainctl;

    public String getMainctl() {
        return mainctl;
    }

    public void setMainctl(String mainctl) {
        this.mainctl = mainctl;
    }

}

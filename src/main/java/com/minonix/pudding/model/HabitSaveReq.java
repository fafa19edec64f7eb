package com.minonix.pudding.model;

import com.minonix.pudding.model.data.JuanReqData;

/**
 * Adds a habit phrase to the user's list on the server.
 */
public class HabitSaveReq extends JuanReqData {

    private static final long serialVersionUID = 1L;

    private String content;

    public void setContent(String content) {
        this.content = content;
    }

}

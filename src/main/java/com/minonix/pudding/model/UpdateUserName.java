package com.minonix.pudding.model;

import com.minonix.pudding.model.data.JuanReqData;

/**
 * Renames the logged-in user.
 */
public class UpdateUserName extends JuanReqData {

    private static final long serialVersionUID = 1L;

    private String name;

    public void setName(String name) {
        this.name = name;
    }

}

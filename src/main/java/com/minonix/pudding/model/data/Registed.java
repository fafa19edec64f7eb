package com.minonix.pudding.model.data;

import java.io.Serializable;

public class Registed implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * This flag is false unless it is set or parsed as true.
     */
    private boolean registed;

    public boolean isRegisted() {
        return registed;
    }

    public void setRegisted(boolean registed) {
        this.registed = registed;
    }

}

/*
 * Serializable record of a master's state: last success and last error times kept as unparsed
 * strings, an inited flag and a count of bound users.
 */
package com.minonix.pudding.model.data;

import java.io.Serializable;

/**
 * @类名 MasterState
 * @描述 主控状态.
 *
 */
public class MasterState implements Serializable {

    private static final long serialVersionUID = 1L;

    private String lastsuctm;

    private String lasterrtm;

    private boolean isinited;

    private int bindusers;


    public String getLastsuctm() {
        return lastsuctm;
    }

    public void setLastsuctm(String lastsuctm) {
        this.lastsuctm = lastsuctm;
    }

    public String getLasterrtm() {
        return lasterrtm;
    }

    public void setLasterrtm(String lasterrtm) {
        this.lasterrtm = lasterrtm;
    }

    /**
     * Getter is named isIsinited to match the isinited field; setIsinited writes that same field,
     * and nothing else reads or changes it.
     */
    public boolean isIsinited() {
        return isinited;
    }

    public void setIsinited(boolean init) {
        this.isinited = init;
    }

    public int getBindusers() {
        return bindusers;
    }

    public void setBindusers(int bindusers) {
        this.bindusers = bindusers;
    }

}

package com.minonix.pudding.model.data;

import java.io.Serializable;

/**
 * A resource to collect: resource rid in category cid.
 */
public class CollectionResourceReq implements Serializable {

    private static final long serialVersionUID = 1L;

    private int cid;
    private int rid;

    public int getCid() {
        return cid;
    }

    public int getRid() {
        return rid;
    }

    public CollectionResourceReq(int cid, int rid) {
        this.cid = cid;
        this.rid = rid;
    }

}

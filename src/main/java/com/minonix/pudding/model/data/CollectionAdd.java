package com.minonix.pudding.model.data;

import java.util.ArrayList;

/**
 * Adds resources to the user's collection.
 */
public class CollectionAdd extends JuanReqData {

    private static final long serialVersionUID = 1L;

    private ArrayList<CollectionResourceReq> ids;

    public void setIds(ArrayList<CollectionResourceReq> ids) {
        this.ids = ids;
    }

}

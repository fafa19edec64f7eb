package com.minonix.pudding.model.data;

import java.util.ArrayList;

/**
 * Removes entries (collection ids) from the user's collection.
 */
public class CollectionDeleteReq extends JuanReqData {

    private static final long serialVersionUID = 1L;

    private ArrayList<Integer> ids;

    public void setIds(ArrayList<Integer> ids) {
        this.ids = ids;
    }

}

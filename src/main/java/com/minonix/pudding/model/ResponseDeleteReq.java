package com.minonix.pudding.model;

import com.minonix.pudding.model.data.JuanReqData;

import java.util.List;

/**
 * Deletes the family's question/answer pairs with these ids.
 */
public class ResponseDeleteReq extends JuanReqData {

    private static final long serialVersionUID = 1L;

    private List<Integer> ids;

    public void setIds(List<Integer> ids) {
        this.ids = ids;
    }

    public List<Integer> getIds() {
        return ids;
    }
}

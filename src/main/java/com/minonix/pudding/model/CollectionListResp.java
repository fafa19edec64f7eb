package com.minonix.pudding.model;

import com.minonix.pudding.model.data.JuanRspData;

import java.util.List;

/**
 * Answer with one page of the user's collection and its total count.
 */
public class CollectionListResp extends JuanRspData {

    private static final long serialVersionUID = 1L;

    private CollectionList data;

    public CollectionList getData() {
        return data;
    }

    public static class CollectionList {

        private List<CollectionResponse> list;
        private int count;

        public List<CollectionResponse> getList() {
            return list;
        }

        public int getCount() {
            return count;
        }

    }

}

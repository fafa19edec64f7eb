package com.minonix.pudding.model;

import com.minonix.pudding.model.data.JuanRspData;

import java.util.List;
import java.util.Map;

/**
 * Answer to CollectionAdd: for each added resource, a map from its resource id to its new
 * collection id.
 */
public class CollectionPlayAddRsp extends JuanRspData {

    private static final long serialVersionUID = 1L;

    private CollectionPlayAddRspData data;

    public CollectionPlayAddRspData getData() {
        return data;
    }

    public static class CollectionPlayAddRspData {

        private List<Map<String, Integer>> list;

        public List<Map<String, Integer>> getList() {
            return list;
        }

    }

}

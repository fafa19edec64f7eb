package com.minonix.pudding.dynamics.entity;

import com.minonix.pudding.model.data.JuanRspData;

import java.util.List;

/**
 * Answer with a page of family moments.
 */
public class FamilyDynamicsListRsp extends JuanRspData {

    private static final long serialVersionUID = 1L;

    private FamilyDynamicsList data;

    public FamilyDynamicsList getData() {
        return data;
    }

    public static class FamilyDynamicsList {

        private List<FamilyDynamicsEntity> messages;

        public List<FamilyDynamicsEntity> getMessages() {
            return messages;
        }

    }

}

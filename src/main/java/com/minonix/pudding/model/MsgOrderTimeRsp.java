package com.minonix.pudding.model;

import com.minonix.pudding.model.data.JuanRspData;
import com.minonix.pudding.model.data.MsgData;

import java.util.List;

/**
 * Answer with a page of the robot's messages.
 */
public class MsgOrderTimeRsp extends JuanRspData {

    private static final long serialVersionUID = 1L;

    private MsgOrderTime data;

    public MsgOrderTime getData() {
        return data;
    }

    public static class MsgOrderTime {

        private List<MsgData> messages;

        public List<MsgData> getMessages() {
            return messages;
        }

    }

}

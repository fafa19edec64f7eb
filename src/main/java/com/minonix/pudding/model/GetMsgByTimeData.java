package com.minonix.pudding.model;

import com.minonix.pudding.model.data.JuanReqData;

/**
 * Asks for a page of messages of the robot: count messages from the message id start (-1 = newest),
 * newest first when reverse is set.
 */
public class GetMsgByTimeData extends JuanReqData {

    private static final long serialVersionUID = 1L;

    private int start;
    private int count;
    private boolean reverse;

    public void setStart(int start) {
        this.start = start;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setReverse(boolean reverse) {
        this.reverse = reverse;
    }

}

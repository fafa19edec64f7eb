package com.minonix.pudding.model.data;

import java.io.Serializable;

/**
 * A message of the robot as listed (kept on disk by SerialUtil); showTopLine and showBottomLine
 * draw the time line of the list around it.
 */
public class MsgData implements Serializable {

    private static final long serialVersionUID = 1L;

    private int msgId;
    private Msg msg;
    private boolean showTopLine;
    private boolean showBottomLine;

    public int getMsgId() {
        return msgId;
    }

    public Msg getMsg() {
        return msg;
    }

    public void setMsgs(Msg msg) {
        this.msg = msg;
    }

    public boolean isShowTopLine() {
        return showTopLine;
    }

    public void setShowTopLine(boolean showTopLine) {
        this.showTopLine = showTopLine;
    }

    public boolean isShowBottomLine() {
        return showBottomLine;
    }

    public void setShowBottomLine(boolean showBottomLine) {
        this.showBottomLine = showBottomLine;
    }

}

package com.minonix.video.internal.model;

public class CallAckBody extends CallBody {
    public String sid;
    public String status;
}

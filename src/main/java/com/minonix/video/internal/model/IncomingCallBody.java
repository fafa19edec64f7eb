package com.minonix.video.internal.model;

public class IncomingCallBody extends CallBody {
    public String sid;
}

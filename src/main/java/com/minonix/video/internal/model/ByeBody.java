package com.minonix.video.internal.model;

public class ByeBody extends CallBody {
    public String sid;
}

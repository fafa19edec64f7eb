package com.minonix.video.internal.model;

public class MuteBody extends CallBody {
    public Boolean video;
    public Boolean audio;
}

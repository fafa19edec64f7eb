package com.minonix.video.internal.model;

/**
 * An ICE candidate: id is the sdpMid, lable the m-line index.
 */
public class CandidateBody extends CallBody {
    public String id;
    public int lable;
    public String candidate;
    public String sid;
}

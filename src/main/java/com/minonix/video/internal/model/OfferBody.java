package com.minonix.video.internal.model;

/**
 * "type" doubles as the SDP type.
 */
public class OfferBody extends CallBody {
    public String sdp;
    public String sid;
}

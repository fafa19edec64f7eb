package com.minonix.video.internal.model;

/**
 * Body of a peer message; "type" names its kind.
 */
public abstract class CallBody {
    public String type;
}

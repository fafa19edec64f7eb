package com.minonix.pudding.home.entity;

import java.io.Serializable;

/**
 * Extras of the play state: the resource being played.
 */
public class PlayInfoExtras implements Serializable {

    private static final long serialVersionUID = 1L;

    private PlayInfoContent content;

    public PlayInfoContent getContent() {
        return content;
    }

}

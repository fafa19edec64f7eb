package com.minonix.video.internal.live.model.passthrough;

/**
 * A peer's acknowledgement of relayed data.
 */
public class AckMessage extends PassthroughData {
}

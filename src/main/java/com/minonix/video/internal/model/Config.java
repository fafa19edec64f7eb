package com.minonix.video.internal.model;

/**
 * Builds the messages a signalling connection sends on its own: the login after each connect
 * and the periodic heartbeat.
 */
public interface Config {
    String buildLoginMessage();

    String buildHeartbeatMessage();
}

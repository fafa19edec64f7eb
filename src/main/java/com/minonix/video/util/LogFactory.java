package com.minonix.video.util;

/**
 * Supplies the delegate for each Logger created after Logger.setLogFactory.
 */
public interface LogFactory {
    LogDelegate getLogger();
}

package com.minonix.video.internal.live.model.call;

public class UdpServerAddress {
    private String host;
    private int port;

    public String getHost() {
        return host;
    }

    public int getPort() {
        return port;
    }
}

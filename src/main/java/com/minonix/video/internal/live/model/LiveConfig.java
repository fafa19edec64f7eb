package com.minonix.video.internal.live.model;

/**
 * What the login gives the media engine: its client id and the relay server, plus the hardware
 * features to leave off. The server address changes when a new UDP server is assigned.
 */
public class LiveConfig {
    private String clientId;
    private String serverHost;
    private int serverPort;
    private boolean hwAecDisabled;
    private boolean hwNsDisabled;
    private boolean hwEncoderDisabled;
    private boolean hwDecoderDisabled;

    public LiveConfig(String registerId, String ip, int port, boolean noHwAec, boolean noHwNs,
                      boolean noHwEncoder, boolean noHwDecoder) {
        this.clientId = registerId;
        this.serverHost = ip;
        this.serverPort = port;
        this.hwAecDisabled = noHwAec;
        this.hwNsDisabled = noHwNs;
        this.hwEncoderDisabled = noHwEncoder;
        this.hwDecoderDisabled = noHwDecoder;
    }

    public String getClientId() {
        return clientId;
    }

    public String getServerHost() {
        return serverHost;
    }

    public void setServerHost(String serverHost) {
        this.serverHost = serverHost;
    }

    public int getServerPort() {
        return serverPort;
    }

    public void setServerPort(int serverPort) {
        this.serverPort = serverPort;
    }

    public boolean isHwAecDisabled() {
        return hwAecDisabled;
    }

    public boolean isHwNsDisabled() {
        return hwNsDisabled;
    }
}

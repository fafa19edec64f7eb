package com.minonix.video.internal.live.state;

import android.content.Context;

import com.minonix.live.player.LiveClient;
import com.minonix.video.internal.live.model.p2p.P2pPeerBody;
import com.minonix.video.internal.report.CallReport;
import com.minonix.video.internal.signal.CallCallback;
import com.minonix.video.util.Logger;

/**
 * Follows whether the media of each stream goes through the relay or peer to peer: gives the
 * engine the peer addresses the server sends and records each switch in the call report.
 */
public class ConnectionSwitcher {
    private final Logger logger = Logger.getLogger("ConnectionSwitcher");
    private CallReport.ConnType connType = CallReport.ConnType.RELAY;

    public ConnectionSwitcher() {
    }

    /**
     * A (new) client starts on the relay.
     */
    public void init(LiveClient client, Context context) {
        this.connType = CallReport.ConnType.RELAY;
    }

    /**
     * info is the peer's address (a P2pPeerBody) from a p2p message.
     */
    public void onNativeInfo(LiveClient client, Object info) {
        if (info instanceof P2pPeerBody && client != null) {
            P2pPeerBody peer = (P2pPeerBody) info;
            logger.d("peer address " + peer.getIp() + ":" + peer.getPort());
            client.setPeerAddress(peer.getIp(), peer.getPort());
        }
    }

    public void onConnectionSwitched(CallCallback callback, CallReport report, CallReport.ConnType type,
                                     long nativeId) {
        logger.i("stream " + nativeId + ": " + connType + " -> " + type);
        connType = type;
        report.setConnType(nativeId, type);
    }
}

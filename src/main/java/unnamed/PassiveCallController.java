package unnamed;

import android.os.Handler;

import com.minonix.video.internal.console.CallCallback;
import com.minonix.video.media.LiveDelegate;
import com.minonix.video.media.VideoEventCallback;
import com.minonix.video.media.VideoEventType;
import com.minonix.video.media.VideoPeer;

import java.lang.ref.WeakReference;

/**
 * Passive calls: this side asks a peer to call it (mc_call). The peer is told through
 * onCallPassively and answers; when it accepts it makes the real call. The asking side hears the
 * answer as EVENT_PASV_CALL (PASV_CALL_ACK_*). check() asks whether a peer can take passive calls
 * (EVENT_PASV_CALL_CHECK). Control events: 115 call, 116 call ack, 117 check, 118 check ack, 119
 * hang up, each with the user id of the other side and the status.
 */
public class PassiveCallController {
    private static final int ANSWER_TIMEOUT_MS = 30000;
    private static final int CHECK_TIMEOUT_MS = 10000;

    private final CallCallback console;
    private final LiveDelegate delegate;
    private final Handler handler;
    private WeakReference<VideoEventCallback> listener = new WeakReference<VideoEventCallback>(null);

    /** The peer this side asked to call it. */
    private String callingPeer;
    /** The peer that asked this side to call it. */
    private String incomingPeer;
    private String checkingPeer;

    private final Runnable answerTimeout = new Runnable() {
        @Override
        public void run() {
            if (callingPeer != null) {
                String peer = callingPeer;
                callingPeer = null;
                console.sendPasvHangUp(peer);
                notifyEvent(VideoEventType.EVENT_PASV_CALL, VideoEventType.PASV_CALL_ACK_ANSWER_TIMEOUT, peer);
            }
        }
    };

    private final Runnable checkTimeout = new Runnable() {
        @Override
        public void run() {
            if (checkingPeer != null) {
                notifyEvent(VideoEventType.EVENT_PASV_CALL_CHECK, VideoEventType.PASV_CALL_CHECK_TIMEOUT, checkingPeer);
                checkingPeer = null;
            }
        }
    };

    public PassiveCallController(CallCallback console, LiveDelegate delegate, Handler handler) {
        this.console = console;
        this.delegate = delegate;
        this.handler = handler;
    }

    public void setVideoListener(VideoEventCallback listener) {
        this.listener = new WeakReference<VideoEventCallback>(listener);
    }

    public void call(final VideoPeer peer) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (callingPeer != null && !callingPeer.equals(peer.getUserId())) {
                    console.sendPasvHangUp(callingPeer);
                }
                callingPeer = peer.getUserId();
                console.sendPasvCall(callingPeer);
                handler.removeCallbacks(answerTimeout);
                handler.postDelayed(answerTimeout, ANSWER_TIMEOUT_MS);
            }
        });
    }

    /**
     * Answers a passive call; accepting makes the real call to the peer.
     */
    public void answer(final VideoPeer peer, final boolean accept) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                incomingPeer = null;
                console.sendPasvCallAck(peer.getUserId(), accept ? "accept" : "reject");
                if (accept) {
                    delegate.call(peer);
                }
            }
        });
    }

    /**
     * Withdraws the passive call this side made.
     */
    public void cancel() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                handler.removeCallbacks(answerTimeout);
                if (callingPeer != null) {
                    console.sendPasvHangUp(callingPeer);
                    callingPeer = null;
                }
            }
        });
    }

    public void check(final VideoPeer peer) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                checkingPeer = peer.getUserId();
                console.sendPasvCheck(checkingPeer);
                handler.removeCallbacks(checkTimeout);
                handler.postDelayed(checkTimeout, CHECK_TIMEOUT_MS);
            }
        });
    }

    /**
     * True while this side waits for the answer of a passive call to someone other than userId;
     * the peer that was asked may call in.
     */
    public boolean isCalling(String userId) {
        String peer = callingPeer;
        return peer != null && !peer.equals(userId);
    }

    public void onControlEvent(final int type, final String userId, final String status) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                switch (type) {
                    case 115:
                        if (delegate.isBusy() || callingPeer != null) {
                            console.sendPasvCallAck(userId, "busy");
                        } else {
                            incomingPeer = userId;
                            VideoEventCallback cb = listener.get();
                            if (cb != null) {
                                cb.onCallPassively(userId);
                            }
                        }
                        break;
                    case 116:
                        if (userId.equals(callingPeer)) {
                            handler.removeCallbacks(answerTimeout);
                            callingPeer = null;
                            notifyEvent(VideoEventType.EVENT_PASV_CALL, ackCode(status), userId);
                        }
                        break;
                    case 117:
                        console.sendPasvCheckAck(userId, !delegate.isBusy());
                        break;
                    case 118:
                        if (userId.equals(checkingPeer)) {
                            handler.removeCallbacks(checkTimeout);
                            checkingPeer = null;
                            notifyEvent(VideoEventType.EVENT_PASV_CALL_CHECK, "ok".equals(status) ?
                                    VideoEventType.PASV_CALL_CHECK_ON : VideoEventType.PASV_CALL_CHECK_OFF, userId);
                        }
                        break;
                    case 119:
                        if (userId.equals(incomingPeer)) {
                            incomingPeer = null;
                            VideoEventCallback cb = listener.get();
                            if (cb != null) {
                                cb.onCallPassivelyCancel(userId);
                            }
                        }
                        break;
                    default:
                        break;
                }
            }
        });
    }

    /**
     * The answer of the peer, or the server's reason it could not be asked.
     */
    private static int ackCode(String status) {
        if ("accept".equalsIgnoreCase(status)) {
            return VideoEventType.PASV_CALL_ACK_ACCEPT;
        } else if ("busy".equalsIgnoreCase(status)) {
            return VideoEventType.PASV_CALL_ACK_BUSY;
        } else if ("reject".equalsIgnoreCase(status)) {
            return VideoEventType.PASV_CALL_ACK_REJECT;
        } else if ("offline".equalsIgnoreCase(status) || "callee_offline".equalsIgnoreCase(status)) {
            return VideoEventType.PASV_CALL_ACK_OFFLINE;
        } else if ("illegal_binding".equalsIgnoreCase(status)) {
            return VideoEventType.PASV_CALL_ACK_NOT_BIND;
        }
        return VideoEventType.PASV_CALL_ACK_TIMEOUT;
    }

    private void notifyEvent(VideoEventType event, int code, String peer) {
        VideoEventCallback cb = listener.get();
        if (cb != null) {
            cb.onEvent(event, code, peer);
        }
    }
}

/*
 * Runs a WebRTC audio and video call behind the VideoDelegate interface. Public methods and WebRTC
 * callbacks post their work onto one serial queue, and those tasks drive PeerStateMachine,
 * CallSignaling and the connection, track and session fields. Signaling events come in through
 * onVideoControlEvent, are checked against currentSession, and become offer, answer, candidate and
 * hang-up handling. SdpHandler turns each created description into the local one and sends it once
 * it is set. ConnectionObserver reports ICE state and arms a delayed error on disconnect.
 * closeConnections tears down per-call objects, resetClient rebinds to the last address, and
 * releaseClient also disposes the factory and stops the queue.
 */
package com.minonix.video.internal.call;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.SurfaceView;
import android.view.ViewGroup;

import com.minonix.video.internal.cache.ValueCache;
import com.minonix.video.internal.listener.CaptureListener;
import com.minonix.video.internal.listener.StateListener;
import com.minonix.video.internal.listener.StateListener2;
import com.minonix.video.internal.net.SerialExecutor;
import com.minonix.video.internal.report.CallReport;
import com.minonix.video.internal.session.AudioRouter;
import com.minonix.video.internal.session.CallSession;
import com.minonix.video.internal.signaling.CallSignaling;
import com.minonix.video.media.CallResponse;
import com.minonix.video.media.UserType;
import com.minonix.video.media.VideoAddress;
import com.minonix.video.media.VideoCredential;
import com.minonix.video.media.VideoDelegate;
import com.minonix.video.media.VideoPeer;
import com.minonix.video.util.Logger;

import java.lang.ref.WeakReference;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import org.webrtc.AudioSource;
import org.webrtc.AudioTrack;
import org.webrtc.CameraEnumerationAndroid;
import org.webrtc.DataChannel;
import org.webrtc.EglBase;
import org.webrtc.FileRecorder;
import org.webrtc.IceCandidate;
import org.webrtc.MediaConstraints;
import org.webrtc.MediaConstraints.KeyValuePair;
import org.webrtc.MediaStream;
import org.webrtc.PeerConnection;
import org.webrtc.PeerConnection.IceConnectionState;
import org.webrtc.PeerConnection.IceGatheringState;
import org.webrtc.PeerConnection.IceServer;
import org.webrtc.PeerConnection.RTCConfiguration;
import org.webrtc.PeerConnection.SignalingState;
import org.webrtc.PeerConnectionFactory;
import org.webrtc.RendererCommon.RendererEvents;
import org.webrtc.SdpObserver;
import org.webrtc.SessionDescription;
import org.webrtc.SurfaceViewRenderer;
import org.webrtc.VideoCapturerAndroid;
import org.webrtc.VideoCapturerAndroid.CameraErrorHandler;
import org.webrtc.VideoRenderer;
import org.webrtc.VideoSource;
import org.webrtc.VideoTrack;

/**
 * Runs one WebRTC call at a time on top of CallSignaling and PeerStateMachine. Nearly all state
 * changes are posted to taskQueue and run one after another. localLock and remoteLock guard only
 * the track fields and the file recorder that are read from other threads.
 */
public class PeerClient implements VideoDelegate {

    /**
     * Delay passed to taskQueue.enqueue for the ICE disconnect check. If ICE has not recovered by
     * the time the check runs, error 9 is raised.
     */
    private final static int SHORT_TIMEOUT = 10000;

    /**
     * Holds the application context taken in the constructor, so an Activity passed in is not
     * retained through this field.
     */
    Context context;
    private Logger logger = Logger.getLogger("PeerClient");
    /**
     * The serial queue that runs nearly every state change. Most unlocked fields are read and
     * written from tasks on it, which is why the public methods post their work instead of acting
     * directly.
     */
    final SerialExecutor taskQueue = new SerialExecutor(VideoDelegate.class.getSimpleName());
    /**
     * Source of the codec, constraint, camera, orientation and bitrate settings. It is read once
     * at factory init and again per call in addLocalTracks and setRemoteDescription.
     */
    private final ValueCache valueCache;

    /**
     * Camera device picked by findCameraName at factory init. It is empty when the lookup failed,
     * and addLocalTracks then retries the lookup before opening video.
     */
    private String cameraName;
    private AudioRouter audioRouter;

    /**
     * Last bound address. resetClient reconnects the state machine to it after each call ends.
     */
    private VideoAddress address;
    final CallSignaling signaling;
    private PeerConnectionFactory peerConnectionFactory;
    /**
     * Session of the call in progress, or null between calls. While it is set, isSessionValid
     * drops signaling events that belong to other sessions.
     */
    private CallSession currentSession;
    private VideoCredential credential;

    /**
     * Created with a back-reference to this client and reset in the constructor before any queued
     * task runs.
     */
    final PeerStateMachine stateMachine;

    private boolean connecting = false;
    private MediaConstraints pcConstraints;
    /**
     * Codec flags filled by initFactory from the value cache. They are applied when SDP is
     * rewritten in SdpHandler and in setRemoteDescription.
     */
    private boolean useIsac = false;
    private boolean useH264 = false;
    private boolean useHwCodec = false;

    /**
     * One observer instance each, shared by every connection and SDP operation. They act on this
     * client's fields, so a callback always applies to whichever connection is current when its
     * task runs.
     */
    private final ConnectionObserver peerObserver = new ConnectionObserver();
    private final SdpHandler sdpHandler = new SdpHandler();
    private PeerConnection peerConnection;
    private LinkedList<IceCandidate> pendingIceCandidates = new LinkedList<IceCandidate>();
    private MediaConstraints audioConstraints;
    private MediaConstraints videoConstraints;
    private MediaConstraints sdpConstraints;

    /**
     * First locally created description of the current connection. SdpHandler ignores later ones
     * while this is set, and closeConnections clears it.
     */
    private SessionDescription localDescription;

    /**
     * Renderer for remote video, assigned on taskQueue after RendererHelper creates it.
     * captureImage and getRemoteView read it from the caller's thread.
     */
    private SurfaceViewRenderer remoteRenderer = null;
    private SurfaceViewRenderer previewRenderer = null;

    /**
     * Set through setStateListener's posted task and cleared in releaseClient. Every use checks it
     * for null first.
     */
    private volatile StateListener2 stateListener = null;
    /**
     * Shared recorder for remote audio and video. recordVideo creates it lazily and
     * closeConnections disposes it; it is guarded by remoteLock.
     */
    private FileRecorder fileRecorder = null;
    private FileRecorder.FileRecoderListener recordEventListener;
    private SurfaceViewRenderer.SnapShotListener snapShotListener;
    private StateListener recordListener;
    private CaptureListener captureListener;
    private VideoCapturerAndroid videoCapturer;
    private VideoSource videoSource;
    private VideoTrack localVideoTrack;
    private VideoTrack remoteVideoTrack;
    private AudioSource audioSource;
    private AudioTrack localAudioTrack;
    private AudioTrack remoteAudioTrack;

    /**
     * Guards the local track fields for getLocalAudioEnable, which runs on the caller's thread.
     */
    private Object localLock = new Object();
    /**
     * Guards the remote tracks and fileRecorder for isMute, recordVideo and stopRecord, which run
     * on the caller's thread.
     */
    private Object remoteLock = new Object();

    private MediaStream localMediaStream;
    /**
     * Per-call report. sendBye and resetClient send it and replace it, so each call starts with a
     * fresh one.
     */
    private CallReport reporter;

    /**
     * Count of camera reopen attempts for the current call. addLocalTracks resets it to zero
     * whenever local video is set up.
     */
    private int cameraRetries = 0;
    /**
     * Parent view of the remote renderer, held weakly so this client does not keep the view tree
     * alive. releaseClient uses it to detach the renderer.
     */
    private WeakReference<ViewGroup> remoteViewRef = new WeakReference<ViewGroup>(null);

    /**
     * Recovers from camera start failures by reopening the camera on taskQueue; credential must
     * already be bound by bind. APP users return before any retry, and only the exact message
     * shown triggers one, so other errors are only logged. Starting from zero, errors 1 to 100
     * each reopen the camera and raise cameraRetries to 100; the 101st reports error 8 instead.
     */
    private CameraErrorHandler cameraErrorHandler = new CameraErrorHandler() {
        @Override
        public void onCameraError(final String error) {
            logger.e("onCameraError =" + error);
            if (credential.getUserType() == UserType.APP) {
                return;
            }
            if ("Camera can not be started.".equals(error)) {
                taskQueue.execute(new Runnable() {
                    @Override
                    public void run() {
                        if (cameraRetries < 100) {
                            cameraRetries++;
                            // The capturer may have been disposed by closeConnections between the
                            // error and this task running.
                            if (videoCapturer != null) {
                                videoCapturer.reopenCamera();
                                logger.d("reopenCamera");
                            }
                        } else {
                            onError(8, "");
                        }
                    }
                });
            }

        }
    };

    /**
     * Passes the renderer's EGL context to the factory for hardware video acceleration once the
     * renderer has created it.
     */
    private RendererEvents rendererEvents;

    public PeerClient(Context context, CallSignaling signal, ValueCache valueCache) {
        this.context = context.getApplicationContext();
        this.valueCache = valueCache;
        signaling = signal;
        stateMachine = new PeerStateMachine(this);
        stateMachine.reset();
        reporter = new CallReport(this.context, "webrtc");

        // Factory setup is posted rather than run inline, so it runs on taskQueue ahead of any
        // task queued by later calls such as bind or call.
        taskQueue.execute(new Runnable() {
            @Override
            public void run() {
                initFactory();
            }
        });

        // Forwards recorder events to whatever recordListener is set when the event fires. extra
        // is dropped and 0 is passed as the second value.
        recordEventListener = new FileRecorder.FileRecoderListener() {
            @Override
            public void OnEvent(int what, int extra) {
                if (recordListener != null) {
                    recordListener.onStateChanged(what, 0);
                }
            }
        };

        // Forwards snapshot results to the capture listener current at that moment; nothing
        // happens if none is set.
        snapShotListener = new SurfaceViewRenderer.SnapShotListener() {
            @Override
            public void OnSnapShotDone(boolean result, String filepath) {
                if (captureListener != null) {
                    captureListener.onSnapShot(result, filepath);
                }
            }
        };

        rendererEvents = new RendererEvents() {
            @Override
            public void onEglCreated(EglBase eglBase) {
                // If the EGL context arrives before initFactory has built the factory, the
                // acceleration options are not applied.
                if (peerConnectionFactory != null) {
                    peerConnectionFactory.setVideoHwAccelerationOptions(eglBase);
                }
            }

            @Override
            public void onFirstFrameRendered() {
                logger.d("onFirstFrameRendered");
            }

            @Override
            public void onFrameResolutionChanged(int videoWidth, int videoHeight, int rotation) {
            }
        };
    }

    /**
     * Reads codec settings, prepares the WebRTC globals and the factory, then builds constraints
     * and picks a camera. Field trials are set first, before the globals and the factory are
     * created. The video codec defaults to H264, so with no stored value useH264 is true. VP9 only
     * switches on its field trial and leaves useH264 false; any other value gets no field trials.
     */
    private void initFactory() {

        String videoCodec = valueCache.getStringOrDefault("videoCodec", "H264");
        if ("VP9".equals(videoCodec)) {
            PeerConnectionFactory.initializeFieldTrials("WebRTC-SupportVP9/Enabled/");
        } else {
            PeerConnectionFactory.initializeFieldTrials(null);
        }
        if ("H264".equals(videoCodec)) {
            useH264 = true;
        }

        String audioCodec = valueCache.getStringOrDefault(
                "audioCodec", "opus");
        if ("ISAC".equals(audioCodec)) {
            useIsac = true;
        }
        // Hardware codec use defaults to off and is also passed to the global initialisation
        // below.
        this.useHwCodec = valueCache.getBooleanOrDefault("hwCodec", false);
        boolean enableVideo = true;
        boolean useTextures = true;
        // Video and texture use are passed as on. A failure is reported through onError, and the
        // factory is still created below.
        boolean success = PeerConnectionFactory.initializeAndroidGlobals(context, enableVideo, useTextures, useHwCodec);
        if (!success) {
            onError(100, "peer connection initialize failed.");
        }

        peerConnectionFactory = new PeerConnectionFactory();
        audioRouter = AudioRouter.create(context, new Runnable() {
            @Override
            public void run() {
            }
        });
        // Constraints and the camera name are built once here, from the settings present at that
        // moment, not once per call.
        createConstraints();
        cameraName = findCameraName();
    }

    private void createConstraints() {
        boolean useLoopback = valueCache.getBooleanOrDefault(
                "loopback", false);
        pcConstraints = new MediaConstraints();
        // Loopback turns DTLS-SRTP key agreement off; every other case turns it on.
        if (useLoopback) {
            pcConstraints.optional.add(new KeyValuePair("DtlsSrtpKeyAgreement",
                    "false"));
        } else {
            pcConstraints.optional.add(new KeyValuePair("DtlsSrtpKeyAgreement",
                    "true"));
        }

        // Create video constraints.
        videoConstraints = new MediaConstraints();
        // Width and height are written as both minimum and maximum, which pins capture to one
        // size. With the defaults that is exactly 1280 by 720.
        int videoWidth = valueCache.getIntOrDefault("maxWidth", 1280);
        int videoHeight = valueCache.getIntOrDefault("maxHeight", 720);
        videoConstraints.mandatory.add(new KeyValuePair("minWidth", Integer.toString(videoWidth)));
        videoConstraints.mandatory.add(new KeyValuePair("maxWidth", Integer.toString(videoWidth)));
        videoConstraints.mandatory.add(new KeyValuePair("minHeight", Integer.toString(videoHeight)));
        videoConstraints.mandatory.add(new KeyValuePair("maxHeight", Integer.toString(videoHeight)));
        int maxFrameRate = valueCache.getIntOrDefault("maxFps", 30);
        // A frame rate of zero or below leaves that bound out. The defaults give a range of 15 to
        // 30.
        if (maxFrameRate > 0) {
            videoConstraints.mandatory.add(new KeyValuePair("maxFrameRate",
                    Integer.toString(maxFrameRate)));
        }
        int minFps = valueCache.getIntOrDefault("minFps", 15);
        if (minFps > 0) {
            videoConstraints.mandatory.add(new KeyValuePair("minFrameRate", Integer.toString(minFps)));
        }

        audioConstraints = new MediaConstraints();
        // A true mediaProcessing value turns off echo cancellation, gain control, the high-pass
        // filter and noise suppression. false adds no audio constraints at all.
        boolean disableMediaProcessing = valueCache.getBooleanOrDefault(
                "mediaProcessing", false);
        if (disableMediaProcessing) {
            audioConstraints.mandatory.add(new KeyValuePair("googEchoCancellation", "false"));
            audioConstraints.mandatory.add(new KeyValuePair("googAutoGainControl", "false"));
            audioConstraints.mandatory.add(new KeyValuePair("googHighpassFilter", "false"));
            audioConstraints.mandatory.add(new KeyValuePair("googNoiseSuppression", "false"));
        }

        // Create SDP constraints.
        sdpConstraints = new MediaConstraints();
        // Remote audio is always requested. Remote video is requested when loopback is on or
        // requestRemoteVideo is true, which is the default.
        sdpConstraints.mandatory.add(new KeyValuePair("OfferToReceiveAudio", "true"));
        boolean requestRemoteVideo = valueCache.getBooleanOrDefault("requestRemoteVideo", true);
        if (useLoopback || requestRemoteVideo) {
            sdpConstraints.mandatory.add(new KeyValuePair("OfferToReceiveVideo", "true"));
        } else {
            sdpConstraints.mandatory.add(new KeyValuePair("OfferToReceiveVideo", "false"));
        }
    }

    /**
     * Starts from device 0 and switches to the front-facing device when more than one device
     * exists and a front name is known. With a single device, device 0 is used whatever way it
     * faces. Any exception during enumeration yields an empty name, which addLocalTracks treats as
     * no camera found yet.
     */
    private String findCameraName() {
        try {
            String name = CameraEnumerationAndroid.getDeviceName(0);
            String frontCameraDeviceName = CameraEnumerationAndroid.getNameOfFrontFacingDevice();
            if (CameraEnumerationAndroid.getDeviceCount() > 1
                    && !TextUtils.isEmpty(frontCameraDeviceName)) {

                name = frontCameraDeviceName;
            }
            logger.d("initCameraName " + name);
            return name;
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Three nested posts keep the steps in order on taskQueue: the parent is stored first, then
     * the renderer is created, and the creation callback posts the field assignment so
     * remoteRenderer is written on the queue like other state. Tasks queued before this call run
     * while no renderer exists yet.
     */
    @Override
    public void setRemoteRenderer(final ViewGroup parent) {
        taskQueue.execute(new Runnable() {
            @Override
            public void run() {
                remoteViewRef = new WeakReference<ViewGroup>(parent);
                taskQueue.execute(new Runnable() {

                    @Override
                    public void run() {
                        RendererHelper.createRenderer(context, parent, new RendererHelper.RendererCallback() {
                            @Override
                            public void onCreated(final SurfaceViewRenderer view) {
                                taskQueue.execute(new Runnable() {
                                    @Override
                                    public void run() {
                                        remoteRenderer = view;
                                        // A remote stream that came before the renderer is drawn
                                        // into it from now on.
                                        if (remoteVideoTrack != null) {
                                            remoteVideoTrack.addRenderer(new VideoRenderer(remoteRenderer));
                                        }
                                    }
                                });
                            }
                        }, rendererEvents);
                    }
                });

            }
        });
    }

    @Override
    public void bind(final VideoAddress address, final VideoCredential credential) {
        this.taskQueue.execute(new Runnable() {
            @Override
            public void run() {
                PeerClient.this.credential = credential;
                PeerClient.this.address = address;
                PeerClient.this.stateMachine.connect(address);
            }
        });
    }

    @Override
    public void call(final VideoPeer peer) {
        if (peer == null) {
            return;
        }
        taskQueue.execute(new Runnable() {
            @Override
            public void run() {
                stateMachine.acceptPeer(peer);
                reporter.onCallStart(credential.getUserId(), peer.getUserId());
            }
        });
    }

    /**
     * Posts stateMachine.callPeer for the peer. onIncomingCall calls this with an empty ticket
     * after adopting an incoming session.
     */
    public void disconnectPeer(final VideoPeer peer) {
        taskQueue.execute(new Runnable() {
            @Override
            public void run() {
                stateMachine.callPeer(peer);
            }
        });
    }

    @Override
    public void sendBye() {
        taskQueue.execute(new Runnable() {
            @Override
            public void run() {
                reporter.report(signaling);
                reporter = new CallReport(context, "webrtc");
                if (currentSession != null) {
                    signaling.sendHangUp(currentSession);
                }
            }
        });
    }

    @Override
    public void reset() {
        taskQueue.execute(new Runnable() {
            @Override
            public void run() {
                resetClient();
            }
        });
    }

    @Override
    public void release() {
        taskQueue.execute(new Runnable() {
            @Override
            public void run() {
                stateMachine.hangUp();
            }
        });
    }

    @Override
    public boolean isBusy() {
        FutureTask<Boolean> futureTask = new FutureTask<Boolean>(new Callable<Boolean>() {

            @Override
            public Boolean call() throws Exception {
                return checkIdle();
            }

            public Boolean checkIdle() throws Exception {
                return !(stateMachine.isBusy() || stateMachine.isInitialState());
            }
        });
        taskQueue.execute(futureTask);
        try {
            return futureTask.get(3000, TimeUnit.MILLISECONDS);
        } catch (Exception e) {
        }
        return false;
    }

    @Override
    public void switchCamera() {
        taskQueue.execute(new Runnable() {
            @Override
            public void run() {
                switchCameraDevice();
            }
        });
    }

    @Override
    public void setCaptureListener(CaptureListener listener) {
        captureListener = listener;
    }

    @Override
    public void captureImage(String filepath) {
        if (filepath == null || filepath.length() == 0) {
            return;
        }
        SurfaceViewRenderer renderer = remoteRenderer;
        if (renderer == null) {
            return;
        }
        renderer.setSnapShotListener(snapShotListener);
        renderer.setSnapShot(filepath);
    }

    @Override
    public void setRecordListener(StateListener listener) {
        recordListener = listener;
    }

    @Override
    public boolean recordVideo(String filepath) {
        synchronized (remoteLock) {
            if (fileRecorder == null) {
                fileRecorder = peerConnectionFactory.createFileRecorder();
            }
            if (remoteVideoTrack != null) {
                remoteVideoTrack.setRecorder(fileRecorder);
            } else {
                return false;
            }

            if (remoteAudioTrack != null) {
                remoteAudioTrack.setRecorder(fileRecorder);
            } else {
                return false;
            }

            fileRecorder.setListener(recordEventListener);
            fileRecorder.startRecording(filepath);

            return true;
        }
    }

    @Override
    public void stopRecord() {
        synchronized (remoteLock) {
            if (fileRecorder == null) {
                return;
            }
            fileRecorder.stopRecording();
        }
    }

    /**
     * Needs a live capturer and at least two camera devices; otherwise it logs and returns. No
     * completion handler is passed to the capturer.
     */
    private void switchCameraDevice() {
        if (videoCapturer == null) {
            return;
        }
        int numberOfCameras = CameraEnumerationAndroid.getDeviceCount();
        if (numberOfCameras < 2) {
            logger.d("Failed to switch camera. Video: . Error : . Number of cameras: " + numberOfCameras);
            return;
        }
        logger.d("Switch camera");
        videoCapturer.switchCamera(null);
    }

    @Override
    public SurfaceView getPreviewView() {
        return previewRenderer;
    }

    @Override
    public SurfaceView getRemoteView(long cid) {
        return remoteRenderer;
    }

    @Override
    public void setStateListener(final StateListener2 listener) {
        taskQueue.execute(new Runnable() {
            @Override
            public void run() {
                stateListener = listener;
            }
        });
    }

    /**
     * A null session is always rejected. With no current session, any non-null one is accepted;
     * otherwise it must match currentSession. For example, a hang-up arriving between calls
     * passes, while one for another session during a call is dropped.
     */
    private boolean isSessionValid(CallSession session) {
        if (session == null) {
            return false;
        }
        if (currentSession == null) {
            return true;
        }
        boolean valid = currentSession.matches(session);
        logger.v("checkSession = " + valid);
        return valid;
    }

    @Override
    public void onVideoControlEvent(final int type, final Object session, final Object arg1, final Object arg2) {
        final CallSession callSession = (CallSession) session;

        taskQueue.execute(new Runnable() {
            @Override
            public void run() {
                switch (type) {
                    case 0: {
                        onIncomingCall(callSession);
                    }
                    break;
                    case 3: {
                        if (!isSessionValid(callSession)) {
                            return;
                        }
                        onCallAccept(callSession);
                    }
                    break;
                    case 1: {
                        if (!isSessionValid(callSession)) {
                            return;
                        }
                        onHungUp();
                    }
                    break;
                    case 8: {
                        if (currentSession == null) {
                            return;
                        }
                        if (!isSessionValid(callSession)) {
                            return;
                        }
                        // A session description counts as an answer for calls this side placed and
                        // as an offer otherwise. The outgoing flag set in startOutgoingCall or
                        // onIncomingCall decides which.
                        if (currentSession.outgoing) {
                            onAnswerReceived((SessionDescription) arg1);
                        } else {
                            onOfferReceived((SessionDescription) arg1);
                        }
                    }
                    break;
                    case 9: {
                        if (currentSession == null) {
                            return;
                        }
                        if (!isSessionValid(callSession)) {
                            return;
                        }
                        onCandidateReceived((IceCandidate) arg1);
                    }
                    break;
                    case 7: {
                        // Only the audio flag is applied, to the local audio track.
                        boolean video = (Boolean) arg1;
                        boolean audio = (Boolean) arg2;
                        setLocalAudioEnable(audio);
                    }
                    break;
                    case 4: {
                        // A reason that is not a String is recorded as the fixed placeholder.
                        // reset then posts resetClient, which runs after this task finishes.
                        if (arg2 instanceof String) {
                            reporter.onReject((String) arg2);
                        } else {
                            reporter.onReject("unkown");
                        }
                        reset();
                    }
                    break;
                }
            }
        });
    }

    /**
     * Builds the connection from the given ICE servers and the constraints made by
     * createConstraints, so initFactory must have run. Connection events go to peerObserver.
     */
    void createPeerConnection(List<IceServer> servers) {
        logger.d("preparePeerConnection ");
        RTCConfiguration rtcConfig = new PeerConnection.RTCConfiguration(servers);
        // TCP candidates are only useful when connecting to a server that supports
        // ICE-TCP.
        rtcConfig.tcpCandidatePolicy = PeerConnection.TcpCandidatePolicy.DISABLED;
        // All media share one transport with RTCP multiplexed on it, and candidates keep being
        // gathered after the first round.
        rtcConfig.bundlePolicy = PeerConnection.BundlePolicy.MAXBUNDLE;
        rtcConfig.rtcpMuxPolicy = PeerConnection.RtcpMuxPolicy.REQUIRE;
        rtcConfig.continualGatheringPolicy = PeerConnection.ContinualGatheringPolicy.GATHER_CONTINUALLY;
        rtcConfig.iceTransportsType = PeerConnection.IceTransportsType.ALL;
        rtcConfig.audioJitterBufferMaxPackets = 50;
        rtcConfig.audioJitterBufferFastAccelerate = false;
        rtcConfig.iceConnectionReceivingTimeout = -1;
        // Use ECDSA encryption.
        rtcConfig.keyType = PeerConnection.KeyType.ECDSA;

        logger.d("create peer connection " + pcConstraints.toString());
        peerConnection = peerConnectionFactory.createPeerConnection(rtcConfig, pcConstraints, peerObserver);

        logger.d("create peer connection done.");
    }

    /**
     * Adds a local stream to the connection, so it must follow createPeerConnection. The stream
     * gets camera video when requestLocalVideo is on, and audio whenever a connection exists. If
     * no camera name is known, the lookup is retried up to three times with 100 ms sleeps on the
     * running thread, about 300 ms at worst. A camera failure reports error 8, but audio is still
     * added. Setup runs under localLock, so getLocalAudioEnable sees either no track or a finished
     * one.
     */
    void addLocalTracks() {
        if (peerConnection == null) {
            return;
        }
        this.logger.d("prepareCamera " + cameraName);
        localMediaStream = peerConnectionFactory.createLocalMediaStream("ARDAMS");
        synchronized (localLock) {
            if (valueCache.getBooleanOrDefault("requestLocalVideo", true)) {
                cameraRetries = 0;
                if (TextUtils.isEmpty(cameraName)) {
                    for (int i = 0; i < 3; i++) {
                        cameraName = findCameraName();
                        if (TextUtils.isEmpty(cameraName)) {
                            try {
                                Thread.sleep(100);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        } else {
                            logger.d("cameraDeviceName " + cameraName);
                            break;
                        }
                    }
                }
                if (TextUtils.isEmpty(cameraName)) {
                    logger.e("prepareCamera fail");
                    onError(8, "Failed to open camera");
                } else {

                    // The capturer gets cameraErrorHandler, so start failures trigger the reopen
                    // retries counted by cameraRetries.
                    videoCapturer = VideoCapturerAndroid.create(cameraName, cameraErrorHandler);
                    videoSource = peerConnectionFactory.createVideoSource(videoCapturer, videoConstraints);
                    videoSource.setCpuAdaptation(false);
                    localVideoTrack = peerConnectionFactory.createVideoTrack("ARDAMSv0", videoSource);
                    if (previewRenderer != null) {
                        localVideoTrack.addRenderer(new VideoRenderer(previewRenderer));
                    }
                    if (!localMediaStream.addTrack(localVideoTrack)) {
                        this.logger.d("addTrack fail");
                    }
                }
            }
            audioSource = peerConnectionFactory.createAudioSource(audioConstraints);
            localAudioTrack = peerConnectionFactory.createAudioTrack("ARDAMSa0", audioSource);
            localMediaStream.addTrack(localAudioTrack);
            if (!peerConnection.addStream(localMediaStream)) {
                this.logger.d("addStream fail");
            }

            // Orientation defaults to 0 and is applied only when a capturer was created.
            if (videoCapturer != null) {
                videoCapturer.setForceOrientation(valueCache.getIntOrDefault("orientation", 0));
            }

            peerConnectionFactory.createFileRecorder().dispose();
        }
    }

    void startOutgoingCall(VideoPeer peer) {
        // Creates a new session for the peer and marks it outgoing. Later description events are
        // then treated as answers, and onSetSuccess sends the local offer.
        logger.d("handleCall to " + peer.getUserId());
        currentSession = new CallSession(peer.getUserId());
        currentSession.outgoing = true;
        signaling.sendCall(currentSession, peer.getTicket());
    }

    void answerCall(VideoPeer peer) {
        logger.d("handleAnswerCall to " + peer.getUserId());

    }

    /**
     * Sends each candidate over signaling for the current session. Nothing is sent for a null list
     * or when there is no session with a bound credential and a peer id.
     */
    void sendIceCandidates(List<IceCandidate> candidates) {
        if (candidates == null || !hasActiveSession()) {
            return;
        }
        for (IceCandidate candidate : candidates) {
            signaling.sendIceCandidate(currentSession, candidate);
        }
    }

    /**
     * Adds each candidate to the current connection. A null list or a missing connection drops
     * them, and nothing is buffered here.
     */
    void addIceCandidates(List<IceCandidate> candidates) {
        if (candidates == null || peerConnection == null) {
            return;
        }

        for (IceCandidate candidate : candidates) {
            peerConnection.addIceCandidate(candidate);
        }
    }

    /**
     * Ends the current call and prepares for the next. Connections are closed, the state machine
     * is reset, the report is sent and replaced, and the state machine reconnects to the last
     * bound address if bind has run.
     */
    void resetClient() {
        closeConnections();
        stateMachine.reset();
        reporter.report(signaling);
        reporter = new CallReport(context, "webrtc");
        if (address != null) {
            logger.d("bind address.");
            stateMachine.connect(address);
        }
    }

    /**
     * Full teardown. After closing the call it disposes the factory, drops the listeners, releases
     * the remote renderer from its parent view, and shuts the queue down as its last action.
     */
    void releaseClient() {
        logger.d("releaseClient");
        closeConnections();

        if (peerConnectionFactory != null) {
            peerConnectionFactory.dispose();
            peerConnectionFactory = null;
        }

        recordListener = null;
        captureListener = null;
        RendererHelper.releaseRenderer(remoteViewRef.get(), remoteRenderer);
        remoteViewRef.clear();
        remoteRenderer = null;
        stateListener = null;
        audioRouter = null;

        taskQueue.shutdown();
    }

    /**
     * Session and local description are cleared first, so late SDP callbacks find nothing to send
     * for. The connection is disposed before the sources and capturer that feed it. Track fields
     * are nulled under their locks, so getters on other threads see null rather than disposed
     * tracks. The audio router is released but the object is kept for the next call.
     */
    private void closeConnections() {
        currentSession = null;
        localDescription = null;
        if (peerConnection != null) {
            peerConnection.dispose();
            peerConnection = null;
        }
        synchronized (localLock) {
            localVideoTrack = null;
            localAudioTrack = null;
        }
        synchronized (remoteLock) {
            remoteVideoTrack = null;
            remoteAudioTrack = null;
        }

        logger.d("Closing video source.");
        if (videoSource != null) {
            videoSource.stop();
            videoSource.dispose();
            videoSource = null;
        }

        logger.d("Closing audio source.");
        if (audioSource != null) {
            audioSource.dispose();
            audioSource = null;
        }

        logger.d("Closing video capturer.");
        if (videoCapturer != null) {
            videoCapturer.dispose();
            videoCapturer = null;
        }

        synchronized (remoteLock) {
            if (fileRecorder != null) {
                fileRecorder.dispose();
                fileRecorder = null;
            }
        }

        if (audioRouter != null) {
            audioRouter.release();
        }

    }

    /**
     * True only with a session, a bound credential and a known peer id. It guards candidate
     * sending and onSetSuccess.
     */
    private boolean hasActiveSession() {
        return currentSession != null && credential != null && currentSession.peerId != null;
    }

    /**
     * Rewrites the remote SDP with codec preferences and start bitrates before applying it; both
     * bitrates default to 0. A missing connection or a null description is logged and skipped. The
     * outcome arrives at sdpHandler.
     */
    private void setRemoteDescription(SessionDescription sdp) {
        logger.d("setRemoteDescription");
        if (peerConnection == null || sdp == null) {
            logger.e("setRemoteDescription failed.");
            return;
        }
        String sdpDescription = sdp.description;
        sdpDescription = SdpUtils.applyCodecPreferences(sdpDescription, useIsac, useH264,
                valueCache.getIntOrDefault("videoStartBitrate", 0), valueCache.getIntOrDefault("audioStartBitrate", 0));
        final SessionDescription sdpRemote = new SessionDescription(sdp.type, sdpDescription);
        logger.d("setRemoteDescription");
        peerConnection.setRemoteDescription(sdpHandler, sdpRemote);
        logger.d("setRemoteDescription");
    }

    /**
     * When stateMachine.isBusy() returns true, the session becomes the current one and is marked
     * incoming. The state machine is then driven through disconnectPeer and ACCEPT is sent. When
     * it returns false, the caller gets BUSY and currentSession is left unchanged.
     */
    private void onIncomingCall(final CallSession session) {
        taskQueue.execute(new Runnable() {
            @Override
            public void run() {
                logger.d("onIncomingCall");
                if (stateMachine.isBusy()) {
                    currentSession = session;
                    currentSession.outgoing = false;
                    disconnectPeer(new VideoPeer(session.peerId, ""));
                    signaling.sendResponse(session, CallResponse.ACCEPT);
                } else {
                    signaling.sendResponse(session, CallResponse.BUSY);
                }
            }
        });
    }

    /**
     * Handles the remote side accepting an outgoing call by creating the offer. The result goes to
     * SdpHandler.onCreateSuccess and is sent from onSetSuccess. With no connection yet, neither
     * the offer nor the report update happens.
     */
    private void onCallAccept(CallSession session) {
        logger.d("onCallAccept ");
        taskQueue.execute(new Runnable() {
            @Override
            public void run() {
                if (peerConnection == null) {
                    return;
                }
                logger.d("doCallAccept");
                peerConnection.createOffer(sdpHandler, sdpConstraints);
                reporter.onAccept();
            }
        });
    }

    /**
     * Activates audio routing, applies the remote offer, then asks for an answer. Both are queued
     * on the connection with sdpHandler, and the answer is sent once it has been set locally.
     */
    private void onOfferReceived(final SessionDescription desc) {
        logger.d("onOfferReceived");
        taskQueue.execute(new Runnable() {
            @Override
            public void run() {
                if (peerConnection == null) {
                    return;
                }
                if (audioRouter != null) {
                    audioRouter.activate();
                }
                logger.d("doOfferReceived");
                setRemoteDescription(desc);
                logger.d("createAnswer ");
                peerConnection.createAnswer(sdpHandler, sdpConstraints);
            }
        });
    }

    /**
     * Applies the peer's answer; no new local description is created here. setRemoteDescription
     * skips it if the connection is gone.
     */
    private void onAnswerReceived(final SessionDescription desc) {
        taskQueue.execute(new Runnable() {
            @Override
            public void run() {
                if (audioRouter != null) {
                    audioRouter.activate();
                }
                logger.d("onAnswerReceived");
                setRemoteDescription(desc);
            }
        });
    }

    /**
     * Remote candidates are handed to the state machine rather than added to the connection
     * directly.
     */
    private void onCandidateReceived(final IceCandidate candidate) {
        taskQueue.execute(new Runnable() {

            @Override
            public void run() {
                logger.d("onCandidateReceived");
                stateMachine.addCandidate(candidate);
            }
        });
    }

    /**
     * The listener receives currentSession before resetClient clears it, so it still sees the call
     * that ended.
     */
    private void onHungUp() {
        taskQueue.execute(new Runnable() {

            @Override
            public void run() {
                logger.d("onHungUp");
                if (stateListener != null) {
                    stateListener.onHangUp(currentSession);
                }
                resetClient();
            }
        });
    }

    @Override
    public void setLocalAudioEnable(boolean enable) {
        final boolean isOn = enable;
        taskQueue.execute(new Runnable() {

            @Override
            public void run() {
                if (localAudioTrack != null) {
                    if (localAudioTrack.enabled() != isOn) {
                        localAudioTrack.setEnabled(isOn);
                    }
                }
            }
        });
    }

    @Override
    public void setMute(boolean enable) {
        final boolean isOn = enable;
        taskQueue.execute(new Runnable() {

            @Override
            public void run() {
                if (remoteAudioTrack != null) {
                    if (remoteAudioTrack.enabled() != isOn) {
                        remoteAudioTrack.setEnabled(isOn);
                    }
                }
            }
        });

    }

    @Override
    public boolean isMute() {
        synchronized (remoteLock) {
            if (remoteAudioTrack == null) {
                return false;
            }
            return remoteAudioTrack.enabled();
        }
    }

    @Override
    public boolean getLocalAudioEnable() {
        synchronized (localLock) {
            if (localAudioTrack == null) {
                return false;
            }
            return localAudioTrack.enabled();
        }
    }

    /**
     * Can be called from any thread because the work is posted. The stack trace is logged first on
     * the calling thread, which shows where the error came from. On taskQueue, the state machine
     * is told, the message is recorded in the report, and the listener is notified with the
     * current session.
     */
    void onError(final int errorCode, final String errorMessage) {
        logger.d("errorCode " + errorCode + ", errorMessage " + errorMessage + " "
                + Log.getStackTraceString(new Throwable("call stack")));
        taskQueue.execute(new Runnable() {
            @Override
            public void run() {
                stateMachine.reportError(errorCode, errorMessage);
                reporter.setError(errorMessage);
                if (stateListener != null) {
                    stateListener.onError(currentSession, errorCode, errorMessage);
                }
            }
        });
    }

    /**
     * Candidates gathered locally are handed to stateMachine.removeCandidate on taskQueue.
     */
    private void onLocalIceCandidate(IceCandidate candidate) {
        stateMachine.removeCandidate(candidate);
    }

    // -----Implementation of PeerConnection.Observer interface ---------------
    class ConnectionObserver implements PeerConnection.Observer {

        /**
         * Runs SHORT_TIMEOUT after a disconnect. It reports error 9 only if ICE is still neither
         * connected nor failed. A recovered link therefore stays quiet, and a failed one, already
         * reported by the FAILED branch, is not reported twice.
         */
        private Runnable disconnectTimeoutTask = new Runnable() {
            @Override
            public void run() {
                logger.d("ice disconnection. timeout");
                if (peerConnection != null && peerConnection.iceConnectionState() != IceConnectionState.CONNECTED
                        && peerConnection.iceConnectionState() != IceConnectionState.FAILED) {
                    onError(9, "ice disconnection.");
                }
            }
        };

        private ConnectionObserver() {
        }

        @Override
        public void onIceCandidate(final IceCandidate candidate) {
            logger.d("onIceCandidate ");
            taskQueue.execute(new Runnable() {
                @Override
                public void run() {
                    onLocalIceCandidate(candidate);
                }
            });
        }

        @Override
        public void onSignalingChange(SignalingState newState) {
            logger.d("onSignalingChange ");
        }

        @Override
        public void onIceConnectionChange(final IceConnectionState newState) {
            logger.d("onIceConnectionChange " + newState);
            taskQueue.execute(new Runnable() {
                @Override
                public void run() {
                    if (peerConnection == null) {
                        return;
                    }
                    if (newState == IceConnectionState.CONNECTED) {
                        logger.d("onIceConnected");
                        stateMachine.enterConnected();
                        if (videoSource != null) {
                            videoSource.restart();
                        }
                        if (stateListener != null) {
                            stateListener.onConnected(currentSession);
                        }
                        reporter.onConnected();
                        taskQueue.remove(disconnectTimeoutTask);
                    } else if (newState == IceConnectionState.DISCONNECTED) {
                        taskQueue.remove(disconnectTimeoutTask);
                        taskQueue.enqueue(disconnectTimeoutTask, SHORT_TIMEOUT);

                    } else if (newState == IceConnectionState.FAILED) {
                        onError(9, "ice connection failed.");
                        taskQueue.remove(disconnectTimeoutTask);
                    }
                }
            });
        }

        @Override
        public void onIceGatheringChange(IceGatheringState newState) {
            logger.d("onIceGatheringChange ");
        }

        @Override
        public void onIceConnectionReceivingChange(boolean receiving) {
            logger.d("onIceConnectionReceivingChange ");
        }

        @Override
        public void onAddStream(final MediaStream stream) {
            taskQueue.execute(new Runnable() {
                @Override
                public void run() {
                    if (peerConnection == null) {
                        return;
                    }
                    synchronized (remoteLock) {
                        if (stream.audioTracks.size() > 1 || stream.videoTracks.size() > 1) {
                            onError(100, "Weird-looking stream: " + stream);
                            remoteVideoTrack = null;
                            remoteAudioTrack = null;
                            return;
                        }
                        if (stream.videoTracks.size() == 1) {
                            remoteVideoTrack = stream.videoTracks.get(0);
                            if (remoteRenderer != null) {
                                remoteVideoTrack.addRenderer(new VideoRenderer(remoteRenderer));
                            }
                            if (remoteVideoTrack != null && fileRecorder != null) {
                                remoteVideoTrack.setRecorder(fileRecorder);
                            }
                        }
                        if (stream.audioTracks.size() == 1) {
                            remoteAudioTrack = stream.audioTracks.get(0);
                            if (audioRouter != null) {
                                // Router mode 0 maps to volume scale 0; any other mode maps to 2.
                                int scale = audioRouter.getMode() == 0 ? 0 : 2;
                                remoteAudioTrack.setVolumeScale(scale);
                            }
                            if (remoteAudioTrack != null && fileRecorder != null) {
                                remoteAudioTrack.setRecorder(fileRecorder);
                            }
                        }
                    }
                }
            });
        }

        @Override
        public void onRemoveStream(final MediaStream stream) {
            taskQueue.execute(new Runnable() {
                @Override
                public void run() {
                    remoteVideoTrack = null;
                }
            });
        }

        @Override
        public void onRenegotiationNeeded() {
        }

        @Override
        public void onDataChannel(final DataChannel dc) {
            onError(100, "AppRTC doesn't use data channels, but got: " + dc.label()
                    + " anyway!");
        }

    }

    class SdpHandler implements SdpObserver {

        private SdpHandler() {
        }

        @Override
        public void onCreateSuccess(final SessionDescription origSdp) {

            taskQueue.execute(new Runnable() {
                @Override
                public void run() {
                    if (peerConnection == null) {
                        return;
                    }
                    logger.d("onCreateSuccess");
                    if (localDescription != null) {
                        return;
                    }
                    String sdp = origSdp.description;
                    if (useIsac) {
                        sdp = SdpUtils.preferCodec(sdp, "ISAC", true);
                    }
                    if (useH264) {
                        sdp = SdpUtils.preferCodec(sdp, "H264", false);
                    }
                    localDescription = new SessionDescription(origSdp.type, sdp);
                    logger.d("setLocalDescription");
                    peerConnection.setLocalDescription(sdpHandler, localDescription);
                }
            });

        }

        @Override
        public void onSetSuccess() {
            taskQueue.execute(new Runnable() {
                @Override
                public void run() {
                    logger.d("onSetSuccess");
                    if (!hasActiveSession() || peerConnection == null) {
                        return;
                    }
                    if (currentSession.outgoing) {
                        if (localDescription != null && peerConnection.getRemoteDescription() == null) {
                            logger.d("send offer");
                            signaling.sendOffer(currentSession, localDescription.description);
                        }
                    } else {
                        if (localDescription != null) {
                            logger.d("sendAnswer");
                            signaling.sendAnswer(currentSession, localDescription.description);
                        }
                    }

                    if (peerConnection.getRemoteDescription() != null
                            && peerConnection.getLocalDescription() != null) {
                        // Both local and remote descriptions are set.
                        stateMachine.enterConnecting();
                        logger.d("enter connecting state");
                    }
                }
            });
        }

        @Override
        public void onCreateFailure(String error) {
            onError(100, "createSDP error: " + error);

        }

        @Override
        public void onSetFailure(String error) {
            onError(100, "setSDP error: " + error);
        }

    }
}

/*
 * Runs live audio and video calls by driving a native LiveClient from one executor. Public methods
 * and most native callbacks queue their work on that executor, while creating and removing views
 * is posted to the Android main thread. Signalling events arrive through onVideoControlEvent and
 * move the CallState forward, start or stop the engine, and set up codecs and stream keys.
 * LiveClientObserver reports connection, stream, device and recording events back into the same
 * flow. startLiveEngine and stopLiveEngine bracket each call, and PlaybackController matches
 * client start and stop requests against the client's own asynchronous started and stopped
 * callbacks.
 */
package com.minonix.video.internal.live;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Surface;
import android.view.SurfaceView;
import android.view.ViewGroup;

import com.minonix.live.player.LiveClient;
import com.minonix.live.player.PermissionManager;
import com.minonix.live.player.MinonixMedia;
import com.minonix.live.player.VideoRendererGl;
import com.minonix.live.player.view.LiveRenderGLView;
import com.minonix.live.player.view.LiveRenderView;
import com.minonix.live.player.voiceengine.AudioHwSetting;
import com.minonix.video.internal.signal.CallCallback;
import com.minonix.video.internal.cache.ValueCache;
import com.minonix.video.internal.listener.CaptureListener;
import com.minonix.video.internal.listener.StateListener;
import com.minonix.video.internal.listener.StateListener2;
import com.minonix.video.internal.live.state.CallState;
import com.minonix.video.internal.live.state.ConnectionSwitcher;
import com.minonix.video.internal.live.state.FrameProcessorAdapter;
import com.minonix.video.internal.live.state.RemoteRendererBridge;
import com.minonix.video.internal.live.model.CallAcceptInfo;
import com.minonix.video.internal.live.model.EncryptionInfo;
import com.minonix.video.internal.live.model.LiveConfig;
import com.minonix.video.internal.live.model.call.CallSession;
import com.minonix.video.internal.live.model.call.UdpServerAddress;
import com.minonix.video.internal.net.SerialExecutor;
import com.minonix.video.internal.report.CallReport;
import com.minonix.video.media.CallResponse;
import com.minonix.video.media.LiveDelegate;
import com.minonix.video.media.PermissionListener;
import com.minonix.video.media.VideoAddress;
import com.minonix.video.media.VideoCredential;
import com.minonix.video.media.VideoFrameProcessor;
import com.minonix.video.media.VideoPeer;
import com.minonix.video.media.VideoRenderer;
import com.minonix.video.util.Logger;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.UUID;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import unnamed.EngineSession;

/**
 * Live音视频引擎
 */
public class LiveEngine implements LiveDelegate {
    private Logger logger = Logger.getLogger("LiveEngine");
    private String localUserId;
    /**
     * Nearly all mutable state of this class is read and written on this executor. Public methods
     * queue work here instead of touching state on the caller's thread, and delayed tasks such as
     * the connect timeout, the UDP reconnect and the connection-lost timer are queued and removed
     * here.
     */
    final SerialExecutor executor = new SerialExecutor("LiveEngine");
    private Context appContext;
    /**
     * Replaced by createClient and read from the caller thread, the executor and observer
     * callbacks, so it is volatile. It stays null until the first executor task from initEngine
     * has run, which is why several methods check it for null.
     */
    private volatile LiveClient client;
    /**
     * Peer of the current call. stopLiveEngine sets it back to null, and call() treats a non-empty
     * value as an outgoing call that has not been released yet.
     */
    private String peerUserId;
    private EngineSession engineSession;

    private ValueCache settings;
    private CallCallback signalClient;

    /**
     * Keyed by stream id. The stream seen and gone handlers write it on the main thread, while
     * getRemoteView may read it from any thread, so a concurrent map is used.
     */
    private ConcurrentHashMap<Long, LiveRenderView> remoteViews;
    /**
     * Surfaces of the remote views that currently exist, kept on the executor so createClient can
     * hand them to a newly built client.
     */
    private HashMap<Long, Surface> pendingSurfaces;
    private Surface previewSurface;
    private StateListener2 stateListener;
    private CaptureListener captureListener;

    private PermissionListener permissionListener;
    private StateListener recordListener;

    private LiveConfig liveConfig;

    private LiveRenderGLView renderGlView;
    private VideoRendererGl renderer;
    /**
     * Empty SurfaceView kept at index 0 of the remote container until the first remote view
     * appears. removePreviewSurface drops it, and the next setRemoteRenderer with a container
     * makes a new one.
     */
    private SurfaceView placeholderSurface;
    private RemoteRendererBridge remoteRendererBridge;
    private ConnectionSwitcher connectionSwitcher;
    /**
     * Held weakly so the engine does not keep the host container reachable. It starts out holding
     * null, so the first setRemoteRenderer never matches the identity check.
     */
    private WeakReference<ViewGroup> remoteRendererRef;

    private PlaybackController playbackController;
    private CallState callSession;
    private boolean listening;
    /**
     * Read by RemoteSurfaceCallback when the preview surface is created, so the surface is handed
     * to the client only while preview is on.
     */
    private boolean previewing;

    /**
     * Both audio flags outlive a single call: createClient and startLiveEngine push them into the
     * client, and releaseClient sets both back to true.
     */
    private boolean audioPlayEnabled;
    private boolean localAudioEnabled;

    private boolean engineStarted;
    /**
     * Set the first time in a call that the client reports missing audio data while local audio is
     * on, so info code 2 goes out only once. stopLiveEngine and setLocalAudioEnable clear it.
     */
    private boolean audioDataNull;
    private boolean videoSendEnabled;
    private String encryptionType;
    /**
     * Per-call key created by initEncryption and cleared by stopLiveEngine, so every call gets a
     * new key.
     */
    private String streamKey;

    /**
     * Semicolon-separated codec list agreed for the current call. While it is null or empty,
     * filterCodecs keeps every offered codec.
     */
    private String negotiatedCodecs;

    /**
     * Holds metrics for the call in progress. After each report it is replaced with a new
     * instance, so the next call starts with empty figures.
     */
    private CallReport callReport;

    /**
     * Counts camera device errors since the last engine start or reset. OnDeviceError returns
     * false once it passes 5.
     */
    private int cameraErrorCount;
    // UDP重连次数
    private int udpRetryCount;
    // 引擎启动次数，超过30次后重建客户端
    private int startCount;

    /**
     * Fields and helper objects are set before initEngine runs, because initEngine passes settings
     * to the engine session and queues creation of the client, and that creation reads
     * pendingSurfaces and the audio flags.
     */
    public LiveEngine(Context context, CallCallback signalClient, ValueCache settings) {
        udpRetryCount = 0;
        previewing = false;
        peerUserId = null;
        previewSurface = null;
        listening = false;
        audioPlayEnabled = true;
        localAudioEnabled = true;
        engineStarted = false;
        audioDataNull = false;
        encryptionType = "aes";
        streamKey = null;

        this.remoteRendererBridge = new RemoteRendererBridge();
        this.connectionSwitcher = new ConnectionSwitcher();
        this.pendingSurfaces = new HashMap<>();
        this.remoteViews = new ConcurrentHashMap<>();
        this.remoteRendererRef = new WeakReference<>(null);
        this.callSession = new CallState();
        this.cameraErrorCount = 0;
        this.startCount = 0;

        this.signalClient = signalClient;
        this.settings = settings;

        // The application context is kept instead of the passed one, so the engine does not hold
        // on to a shorter-lived context.
        this.appContext = context.getApplicationContext();
        this.callReport = new CallReport(appContext, "live");
        this.engineSession = new EngineSession(appContext, executor);
        initEngine();
    }

    /**
     * Global native setup runs on the calling thread. Capture initialisation and client creation
     * are queued on the executor, so client is null until that task has run.
     */
    private void initEngine() {
        MinonixMedia.nativeInit(appContext);
        MinonixMedia.nativeSetLogLevel(0);
        // Native log lines are passed to a logger of their own, at info level.
        MinonixMedia.setLogCallBack(new MinonixMedia.MediaLogCallback() {
            private Logger logger = Logger.getLogger("MinonixMedia");

            @Override
            public void OnNativeLog(String str) {
                logger.i(str);
            }
        });

        // If the constructor is not on the main thread, the GL view and renderer are only created
        // once the main looper runs the posted task.
        initRenderView();
        LiveClient.setGlobalOptions("enableP2P=true;netAdaptation=true");
        engineSession.configure(settings);
        AudioHwSetting.setAutoHardwareAec(settings.getBooleanOrDefault("autoHwAec", false));
        PermissionManager.setPermissionListener(permissionForwarder);

        executor.execute(new Runnable() {
            @Override
            public void run() {
                // Video capture is initialised before the first client is created, and both happen
                // in this one task.
                LiveClient.initVideoCapture(appContext, 0);
                createClient();
            }
        });
    }

    // 丢弃参数
    @Override
    public void bind(final VideoAddress videoServer, final VideoCredential userCredential) {
        // Only the user id is kept. It is written on the executor so that later tasks such as call
        // and sendBye see it in order.
        executor.execute(new Runnable() {
            @Override
            public void run() {
                localUserId = userCredential.getUserId();
            }
        });
    }

    @Override
    public void listen() {
        // The flag is read by sendBye, to restart listening after a call, and by release, to stop
        // listening.
        executor.execute(new Runnable() {
            @Override
            public void run() {
                listening = true;
            }
        });
    }

    @Override
    public void openRoom(String roomName) {
        // Unlike most methods, this goes straight to the signalling client on the caller's thread,
        // without the executor.
        signalClient.openRoom(roomName);
    }

    @Override
    public void call(final VideoPeer peer) {
        // Worked cases: with peer A set and not accepted, calling B cancels A and then starts B.
        // Calling A again, or calling anyone while the current call is accepted, returns without
        // changing anything.
        this.executor.execute(new Runnable() {
            @Override
            public void run() {
                logger.d("startCall " + peer.getUserId());
                if (!TextUtils.isEmpty(peerUserId)) {
                    if (callSession.isAccepted() || peerUserId.equals(peer.getUserId())) {
                        return;
                    }
                    // 上一个呼出还没有被释放
                    signalClient.cancelCall(peerUserId);
                }

                // An active call is torn down first, so startOutgoing works on state that
                // stopLiveEngine has reset.
                if (isCallActive()) {
                    stopLiveEngine();
                }

                callSession.startOutgoing(localUserId, peer.getUserId(), signalClient, callReport);
                peerUserId = peer.getUserId();
                // Removing before enqueueing keeps at most one connect timeout pending, timed by
                // callSession.getTimeoutMs().
                executor.remove(connectTimeoutTask);
                executor.enqueue(connectTimeoutTask, callSession.getTimeoutMs());
            }
        });
    }

    @Override
    public void sendBye() {
        this.executor.execute(new Runnable() {
            @Override
            public void run() {
                // The finished call is reported with the client's network statistics. A new report
                // is then made so later events are not counted against this call.
                callReport.markHangUp();
                callReport.setNetState(client.getNetWorkStatistics());
                callReport.report(signalClient);
                callReport = new CallReport(appContext, "live");

                // A bye is sent only when a peer is known. Listening is restarted for the local
                // user only when the stored peer equals the local user id, which is the value case
                // 105 assigns.
                if (!TextUtils.isEmpty(peerUserId)) {
                    signalClient.sendBye(peerUserId);
                    if (listening && peerUserId.equals(localUserId)) {
                        signalClient.startListen(localUserId);
                    }
                }
            }
        });
    }

    @Override
    public void reset() {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                // Camera errors are forgotten so a new call gets the full allowance of five in
                // OnDeviceError.
                cameraErrorCount = 0;
                stopLiveEngine();
                // startCount grows by one on each engine start in startLiveEngine. Once it exceeds
                // 30, for example after 31 starts, the next reset frees the client, builds a new
                // one and counts from zero again.
                if (startCount > 30) {// 重置引擎
                    startCount = 0;
                    releaseClient();
                    createClient();
                }
            }
        });
    }

    @Override
    public void release() {
        // Teardown order: drop the state listener so no callbacks reach the app, stop listening,
        // end any call, free the client, detach the native preview, release the GL renderer, and
        // only then shut down the executor this task runs on.
        this.executor.execute(new Runnable() {
            @Override
            public void run() {
                logger.d("release");
                stateListener = null;
                if (listening) {
                    signalClient.stopListen(localUserId);
                }

                listening = false;
                stopLiveEngine();
                releaseClient();
                // Passing 0L detaches the native preview renderer before the GL renderer it refers
                // to is released.
                LiveClient.setPreviewNtRender(0L);
                renderer.release();
                executor.shutdown();
            }
        });
    }

    @Override
    public void switchCamera() {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                if (client != null) {
                    client.switchCamera();
                }
            }
        });
    }

    @Override
    public void captureImage(final String storeFullPath) {
        this.executor.execute(new Runnable() {
            @Override
            public void run() {
                if (client != null) {
                    logger.d("captureImage");
                    client.captureFrame(storeFullPath);
                }
            }
        });
    }

    @Override
    public void setCaptureListener(final CaptureListener listener) {
        this.executor.execute(new Runnable() {
            @Override
            public void run() {
                captureListener = listener;
            }
        });
    }

    @Override
    public boolean recordVideo(final String name) {
        this.executor.execute(new Runnable() {
            @Override
            public void run() {
                if (client != null) {
                    client.startRecordFile(name,3);
                }
            }
        });
        return true;
    }

    @Override
    public void setRecordListener(final StateListener listener) {
        this.executor.execute(new Runnable() {
            @Override
            public void run() {
                recordListener = listener;
            }
        });
    }

    @Override
    public void stopRecord() {
        this.executor.execute(new Runnable() {
            @Override
            public void run() {
                if (client != null) {
                    client.stopRecordFile();
                }
            }
        });
    }

    @Override
    public SurfaceView getPreviewView() {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            return renderGlView;
        }

        FutureTask task = new FutureTask<>(new Callable() {
            @Override
            public Object call() throws Exception {
                return fetchPreviewView();
            }


            public SurfaceView fetchPreviewView() throws Exception {
                return renderGlView;
            }
        });
        // The main looper runs posted tasks in order, so this read comes after any
        // createRenderViews posted by initRenderView. That means it sees the GL view once the view
        // has been built.
        new Handler(Looper.getMainLooper()).post(task);
        SurfaceView view;
        try {
            view = (SurfaceView) task.get(3000, TimeUnit.MILLISECONDS);
        } catch (Exception e) {
            // On timeout or interruption the field is read from the calling thread instead, and it
            // may still be null if the view has not been built.
            view = renderGlView;
        }
        return view;
    }

    @Override
    public SurfaceView getRemoteView(long streamId) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            if(remoteViews.containsKey(streamId))
                return remoteViews.get(streamId);
            else
                return null;
        }

        FutureTask task = new FutureTask<>(new RemoteViewCallable(streamId));
        new Handler(Looper.getMainLooper()).post(task);
        SurfaceView view;
        try {
            view = (SurfaceView) task.get(3000, TimeUnit.MILLISECONDS);
        } catch (Exception e) {
            if(remoteViews.containsKey(streamId))
                view =  remoteViews.get(streamId);
            else
                view = null;
        }
        return view;
    }

    @Override
    public void startPreview() {
        // Hands the native handle of the GL renderer to the client preview. If the renderer has
        // not been created on the main thread yet, only the flag is set.
        this.executor.execute(new Runnable() {
            @Override
            public void run() {
                previewing = true;
                if (renderer != null) {
                    LiveClient.setPreviewNtRender(renderer.nativeRenderer());
                }
            }
        });
    }

    @Override
    public void stopPreview() {
        this.executor.execute(new Runnable() {
            @Override
            public void run() {
                previewing = false;
                // 0L detaches the native preview renderer, matching the handle given in
                // startPreview.
                LiveClient.setPreviewNtRender(0L);
            }
        });
    }

    @Override
    public void setStateListener(final StateListener2 listener) {
        this.executor.execute(new Runnable() {
            @Override
            public void run() {
                stateListener = listener;
            }
        });
    }

    /**
     * Reads the remote view map on the main thread for getRemoteView callers on other threads,
     * returning null for an unknown stream id.
     */
    class RemoteViewCallable implements Callable{
        private long streamId;
        public  RemoteViewCallable(long streamId){
            this.streamId = streamId;
        }

        public SurfaceView fetchRemoteView() throws Exception {
            if(remoteViews.containsKey(streamId))
                return remoteViews.get(streamId);
            else
                return null;
        }
        @Override
        public Object call() throws Exception {
            return fetchRemoteView();
        }
    };



    /**
     * Keeps each non-empty entry of the offered list that also occurs in negotiatedCodecs, keeping
     * their order. A null or empty input gives "opus". Example: with negotiatedCodecs null,
     * "opus;aac;" gives "opus;aac". With negotiatedCodecs "aac", "opus;aac" gives "aac". An input
     * made only of separators, such as ";", gives an empty string.
     */
    private String filterCodecs(String codecsString) {
        if (TextUtils.isEmpty(codecsString)) {
            return "opus";
        }

        StringBuilder result = new StringBuilder();
        String[] codecs = codecsString.split(";");
        for (String codec : codecs) {
            if (!TextUtils.isEmpty(codec)
                    && (TextUtils.isEmpty(negotiatedCodecs) || negotiatedCodecs
                            .contains(codec))) {
                if (result.length() > 0) {
                    result.append(";");
                }
                result.append(codec);
            }
        }

        return result.toString();
    }

    /**
     * Any occurrence of "aac" in the negotiated list selects aac for sending audio. An empty or
     * null list, or one without aac, selects opus.
     */
    private void setAudioCodec() {
        if (!TextUtils.isEmpty(negotiatedCodecs) && negotiatedCodecs.contains("aac")) {
            logger.d("set aac codec");
            client.setSendAudioFormat("aac");
        } else {
            logger.d("set opus codec");
            client.setSendAudioFormat("opus");
        }
    }

    /**
     * Handles signalling events by numeric code. The arguments are captured here and every case
     * runs on the executor, so each branch reads and changes call state without extra locking.
     */
    @Override
    public void onVideoControlEvent(final int eventCode, Object value1, final Object value2,
            Object value3) {
        final CallSession sender = (CallSession) value1;
        final Object cmdType = value2;
        final Object cmdArgs = value3;
        this.executor.execute(new Runnable() {
            @Override
            public void run() {
                switch (eventCode) {
                    case 105: {
                        // This branch answers an incoming request. The peer becomes the local user
                        // id, video send is enabled, and the offered list is filtered.
                        // negotiatedCodecs is still from before at this point, and null after
                        // stopLiveEngine, so every offered codec is kept. The engine starts only
                        // after the call request has gone out.
                        peerUserId = localUserId;
                        videoSendEnabled = true;
                        negotiatedCodecs = filterCodecs((String) cmdType);
                        // The key has to exist before answer, because streamKey is passed along
                        // with the encryption type.
                        initEncryption();
                        callSession.answer(sender, localUserId, encryptionType, streamKey, signalClient, callReport);
                        client.setEnableVideoSend(true);
                        if (localAudioEnabled) {
                            client.setEnableAudioSend(true);
                        }
                        signalClient.sendCallRequest(peerUserId, sender.getRoomId(), true,
                                settings.getBooleanOrDefault("requestRemoteVideo", true));
                        startLiveEngine();
                        break;
                    }
                    case 106: {
                        // Handled only when cmdType is a CallAcceptInfo and a call is active;
                        // otherwise the event is logged and dropped.
                        if (cmdType instanceof CallAcceptInfo) {
                            if (isCallActive()) {
                                videoSendEnabled = true;
                                CallAcceptInfo acceptInfo = (CallAcceptInfo) cmdType;
                                negotiatedCodecs = filterCodecs(acceptInfo.getCodecs());
                                setAudioCodec();

                                if (acceptInfo.isAudioAccepted() && localAudioEnabled) {
                                    client.setEnableAudioSend(true);
                                }
                                if (acceptInfo.isVideoAccepted()) {
                                    // Video send is switched on directly if the session is
                                    // connected. An idle session is reconnected instead, and in
                                    // any other state nothing happens.
                                    if (callSession.isConnected()) {
                                        client.setEnableVideoSend(true);
                                    } else if (callSession.isIdle()) {
                                        callSession.reconnect(client, stateListener);
                                    }
                                }
                                // Creates the key, if this call has none yet, before the accept
                                // response carries encryptionType and streamKey to the peer.
                                initEncryption();
                                // The call's sid (the room) goes last, as in CallState.answer and VideoCall.
                                signalClient.sendCallResponse(CallResponse.ACCEPT, peerUserId, encryptionType, streamKey, sender.getRoomId());
                            } else {
                                logger.e("empty calling room, ignore");
                            }
                        }
                        break;
                    }
                    case 103:
                        // Acts only for an EncryptionInfo payload whose sender session matches the
                        // current call.
                        if (cmdType instanceof EncryptionInfo
                                && isPeerAllowed(sender.getSessionId())) {
                            long streamId = ((EncryptionInfo) cmdType).streamId;
                            callSession.acceptRequest(streamId, signalClient, callReport);
                            // The engine must be started before OnVideoStreamSeen is called below,
                            // because that handler does nothing unless engineStarted is set.
                            startLiveEngine();
                            applyDecryption((EncryptionInfo) cmdType);
                            client.addVideoReceiveChannel(streamId);
                            // The observer is called directly so the remote view is created now
                            // instead of waiting for the native layer to report the stream.
                            clientObserver.OnVideoStreamSeen(streamId);
                        }

                        break;
                    case 104: {
                        // A rejection from the matching session updates the call state, then
                        // queues a bye and a reset on the executor.
                        if (isPeerAllowed(sender.getSessionId())) {
                            String error = (String) cmdArgs;
                            callSession.rejectRequest(error, signalClient,callReport);
                            sendBye();
                            reset();
                        }
                        break;
                    }
                    case 107: {
                        if (cmdType instanceof EncryptionInfo) {
                            applyDecryption((EncryptionInfo) cmdType);
                        }
                        break;
                    }
                    case 108: {
                        // Hangs up only while a call is active and the session has not been ended
                        // by the current peer.
                        if (callSession.isActive() && !callSession.isEndedBy(peerUserId)) {
                            hangUp();
                        }
                        break;
                    }
                    case 111: {
                        if (cmdType instanceof UdpServerAddress && client != null) {
                            UdpServerAddress server = (UdpServerAddress) cmdType;
                            logger.d("set new udp server: " + server.getHost() + ":"
                                    + server.getPort());
                            // The stored config is updated too, so a later applyServerConfig, for
                            // example after the client is rebuilt, uses the new address.
                            if (liveConfig != null) {
                                liveConfig.setServerHost(server.getHost());
                                liveConfig.setServerPort(server.getPort());
                            }
                            client.setServerAddress(server.getHost(), server.getPort());
                            // The client reconnects right away only during an active call.
                            // Otherwise the new address is just stored for the next connect.
                            if (isCallActive()) {
                                client.connect();
                            }
                        }
                        break;
                    }
                    case 109: {
                        // Starts or restarts the connection-lost timer, and case 112 below removes
                        // it again.
                        handleDisconnection();
                        break;
                    }
                    case 112: {
                        cancelConnectionLostTimer();
                        break;
                    }
                    case 110: {
                        if (cmdType instanceof String) {
                            handleControlCommand((String) cmdType);
                        }
                        break;
                    }
                    case 102: {
                        // The payload is cast without an instanceof check, then applied to the
                        // current client at once.
                        liveConfig = (LiveConfig) cmdType;
                        applyServerConfig();
                        break;
                    }
                    case 120: {
                        // Needs a String cmdType and a Long cmdArgs. The stream id is taken from
                        // cmdArgs and the view is removed through the observer.
                        if (cmdType instanceof String && cmdArgs instanceof Long) {
                            clientObserver.OnVideoStreamGone((Long) cmdArgs);
                        }
                        break;
                    }
                    case 114: {
                        // Connection info is forwarded to the switcher only while the engine runs.
                        if (engineStarted) {
                            connectionSwitcher.onNativeInfo(client, cmdArgs);
                        }
                        break;
                    }

                    default:
                        break;
                }
            }
        });
    }

    /**
     * "reset" ends the call by queuing a bye and a reset. "udpbroken" disconnects and, during a
     * call, queues a reconnect with a 100 delay. "udpchanged" asks the signalling side for a new
     * UDP server. Any other string is ignored.
     */
    private void handleControlCommand(String command) {
        if ("reset".equals(command)) {
            sendBye();
            reset();
        } else if ("udpbroken".equals(command)) {
            if (client != null) {
                client.disConnect();
            }
            if(isCallActive()){
                executor.remove(udpConnectTask);
                executor.enqueue(udpConnectTask, 100);
            }
        } else if ("udpchanged".equals(command)) {
            signalClient.requestUdpServer();
        }
    }

    /**
     * Most callbacks hand their work to the executor, and the view-related ones post to the main
     * thread, so engine state changes stay on the executor. OnDeviceError is the exception and
     * works inline.
     */
    private LiveClient.LiveClientObserver clientObserver = new LiveClient.LiveClientObserver() {
        @Override
        public boolean OnDeviceError(int deviceType) {
            if (deviceType == 1) {
                cameraErrorCount += 1;
                if (cameraErrorCount > 5) {
                    return false;
                }
                return  true;
            }else if(deviceType == 3) {
                if(permissionListener != null){
                    permissionListener.onRequestAudioRecordPermission();
                }


            }else if(deviceType == 2) {
                // Only the first report in a call, while local audio is on, raises info code 2,
                // because audioDataNull is then set.
                if(localAudioEnabled && !audioDataNull){
                    logger.e("audio data is null.");
                    audioDataNull = true;
                    notifyInfo(2);
                }
                return true;
            }

            return false;
        }

        @Override
        public void OnClientStart(final int status, final int error) {
            logger.d("OnClientStart, status " + status + "; error" + error);
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    // Status 2 is treated as failure. Error -1 also schedules a UDP reconnect
                    // attempt, but each of the three branches calls notifyError, which queues a
                    // bye and a reset.
                    if (status == 2) {
                        if (error == -1) {
                            reconnectUdp();
                            notifyError(9,
                                    "failed to connect udp port.");
                        }else if(error == -3){
                            notifyError(8,
                                    "Failed to open camera");
                        } else {
                            notifyError(11,
                                    "failed to init audio device or video codec.");
                        }

                        playbackController.onClientStopped();
                    } else {
                        playbackController.onClientStarted();
                    }
                }
            });
        }

        @Override
        public void OnConnectionEvent(final int type, final int code1, final long code2) {
            logger.d("OnConnectionEvent, type = " + type + ", code1 = " + code1
                    + ", code2 = " + code2);

            executor.execute(new Runnable() {
                @Override
                public void run() {
                    switch (type) {
                        case 1:
                            // Type 1 triggers a reconnect only when code1 is non-zero; type 2
                            // always does.
                            if (code1 != 0) {
                                reconnectUdp();
                            }

                            break;
                        case 5:
                            // Type 5 removes the pending connect timeout, marks the report as
                            // connected and notifies the listener.
                            executor.remove(connectTimeoutTask);
                            callReport.onConnected();
                            notifyConnected();
                            break;
                        case 2:
                            reconnectUdp();
                            break;
                        case 9:
                        case 10:
                            // 9 开始缓冲，10 缓冲结束
                            int buffering = (type == 9) ? 0 : 1;
                            if (buffering == 0 && callReport != null) {
                                callReport.incrementBuffering();
                            }
                            logger.w("video buffering : " + buffering);

                            if (stateListener != null) {
                                stateListener.onInfo(buffering);
                            }
                            break;
                        case 6:
                            // Type 6 ends the call with error 12 only when the session uses the
                            // native client.
                            if (callSession.isNativeClient()) {
                                notifyError(12,
                                        "receive data broken.");
                            }
                            break;
                        case 12:
                            notifyError(13,
                                    "network disconnected.");
                            break;
                        case 13:
                            notifyError(14, "system time error.");
                            // 系统异常
                            break;
                        case 3:
                            // Type 3 is acted on only during an active call. code1 1 records a
                            // switch to relay and 2 a switch to P2P, with code2 passed along;
                            // other code1 values are ignored.
                            if (isCallActive()) {
                                if (code1 == 1) {
                                    logger.i("connection switch to relay " + code2);
                                    connectionSwitcher.onConnectionSwitched(signalClient,callReport,
                                            CallReport.ConnType.RELAY, code2);
                                } else if (code1 == 2) {
                                    logger.i("connection switch to p2p " + code2);
                                    connectionSwitcher.onConnectionSwitched(signalClient,callReport,
                                            CallReport.ConnType.P2P, code2);
                                }
                            }
                            break;
                        case 11:
                            // Type 11 stores code1 in the report as the MTU.
                            callReport.setMtu(code1);
                            break;
                        case 4:
                            callReport.onReconnect();
                            break;
                        default:
                            break;
                    }
                }
            });
        }

        @Override
        public void OnVideoStreamNeeded(final long trackId, final int needed) {
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    logger.i("OnVideoStreamNeeded " + trackId + ", status " + needed);

                    if (isCallActive()) {
                        switch (needed) {
                            case 0:
                            case 1: {
                                if (needed == 1
                                        && callSession.isConnected()
                                        && videoSendEnabled) {
                                    client.setEnableVideoSend(true);
                                }

                                callSession.onRequestTimeout(trackId,needed == 1,
                                        client, stateListener);
                                break;
                            }
                            case 3: {
                                callSession.onTimeout(trackId, client, stateListener);
                                break;
                            }
                            default:
                                break;
                        }
                    }
                }
            });
        }

        @Override
        public void OnVideoStreamSeen(final long trackId) {
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    if (engineStarted) {
                        new Handler(Looper.getMainLooper()).post(new Runnable(){
                            @Override
                            public void run() {
                                logger.i("OnVideoStreamSeen " + trackId);

                                // A view is built only once per track id, so repeated reports for
                                // the same stream do nothing.
                                if (!remoteViews.containsKey(trackId)) {
                                    LiveRenderView remoteView = createRemoteView(trackId);

                                    remoteViews.put(trackId, remoteView);
                                    // The first remote view replaces the placeholder surface in
                                    // the container.
                                    if (remoteViews.size() == 1) {
                                        removePreviewSurface();
                                    }
                                    // The listener is read once into a local, so the restore and
                                    // the callback use the same instance even if setStateListener
                                    // runs in between.
                                    StateListener2 stateCallback = stateListener;
                                    callSession.restore(trackId, stateCallback);
                                    if (stateCallback != null) {
                                        stateCallback.onRemoteViewAdded(trackId, remoteView);
                                    }
                                }
                            }
                        });

                        // Video playback is enabled on the executor right after the view task is
                        // posted, not after that task has run.
                        client.setEnableVideoPlay(true);
                    }
                }
            });
        }

        @Override
        public void OnVideoStreamGone(final long trackId) {
            new Handler(Looper.getMainLooper()).post(new Runnable(){
                @Override
                public void run() {
                    logger.i("OnVideoStreamGone " + trackId);

                    if (remoteViews.containsKey(trackId)) {
                        SurfaceView remoteView = remoteViews.get(trackId);
                        remoteViews.remove(trackId);
                        StateListener2 stateCallback = stateListener;
                        if (stateCallback != null) {
                            stateCallback.onRemoteViewRemoved(trackId, remoteView);
                        }

                        // Removing the last remote view finishes the call session with the
                        // listener that was read above.
                        if (remoteViews.size() == 0) {
                            logger.i("ready to exit call model ");
                            callSession.finish(stateCallback);
                        }
                    }
                }
            });
        }

        @Override
        public void OnVideoSizeUpdate(final long trackId, final int width, final int height) {
            new Handler(Looper.getMainLooper()).post(new Runnable(){
                @Override
                public void run() {
                    if (trackId != 0) {
                        LiveRenderView surfaceView = remoteViews.get(trackId);
                        if (surfaceView != null) {
                            surfaceView.setVideoSize(width, height);
                        }
                    } else {
                        if (renderGlView != null) {
                            renderGlView.setVideoSize(width, height);
                        }
                    }
                }
            });

        }

        @Override
        public void OnCaptureFrameDone(final int error, final String file) {
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    if (captureListener != null) {
                        logger.d("OnCaptureFrameDone " + error);
                        captureListener.onCaptureDone(error == 0, file);
                    }
                }
            });
        }

        @Override
        public void OnFileRecorderEvent(final int code, final int timeS) {
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    if(recordListener != null){
                        if(code == 1){
                            recordListener.onStateChanged(1,timeS);
                        }else if(code ==2){
                            recordListener.onStateChanged(2,0);
                        }else if(code == 3){
                            recordListener.onStateChanged(3,0);
                        }else if(code == 4){
                            recordListener.onStateChanged(4,0);
                        }
                    }
                }
            });
        }

        @Override
        public void OnClientStoped() {
            logger.d("OnClientStoped");
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    playbackController.onClientStopped();
                }
            });
        }

    };

    @Override
    public void enterVideoCall() {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                logger.i("enterCall ");

                if (client.remoteClientVPStreamFull()) {
                    if (stateListener != null) {
                        stateListener.onRemoteStreamFull();
                    }
                } else {
                    callSession.activate(client, stateListener);
                }
            }
        });
    }

    @Override
    public void enterVideoMonitor() {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                logger.i("exitCall ");
                // Ending the session here uses the same client and listener that activation in
                // enterVideoCall uses.
                callSession.end(client, stateListener);
            }
        });
    }

    @Override
    public boolean isInMonitorMode(final String userId) {
        // 如果当前线程和executor是同一个就直接遍历，否则需要放在executor
        // 中调用，并等待结果
        if (executor.isCurrentThread()) {
            return callSession.isEndedBy(userId);
        } else {
            FutureTask task = new FutureTask<>(new Callable() {
                @Override
                public Object call() throws Exception {
                    return fetchMonitorMode();
                }

                public Boolean fetchMonitorMode() throws Exception {
                    return callSession.isEndedBy(userId);
                }
            });
            executor.execute(task);
            boolean result;
            try {
                // Waits up to 3000 ms. On timeout or failure the state is read on the calling
                // thread instead.
                result = (boolean) task.get(3000, TimeUnit.MILLISECONDS);
            } catch (Exception e) {
                result = callSession.isEndedBy(userId);
            }
            return result;
        }
    }

    @Override
    public boolean isInCallMode(final String userId) {
        if (executor.isCurrentThread()) {
            return callSession.isConnectedTo(userId);
        } else {
            FutureTask task = new FutureTask<>(new Callable() {
                @Override
                public Object call() throws Exception {
                    return fetchCallMode();
                }

                public Boolean fetchCallMode() throws Exception {
                    return callSession.isConnectedTo(userId);
                }
            });
            executor.execute(task);
            boolean result;
            try {
                result = (boolean) task.get(3000, TimeUnit.MILLISECONDS);
            } catch (Exception e) {
                result = callSession.isConnectedTo(userId);
            }
            return result;
        }
    }

    @Override
    public boolean isInCallMode() {
        if (executor.isCurrentThread()) {
            return callSession.isConnected();
        } else {
            FutureTask task = new FutureTask<>(new Callable() {
                @Override
                public Object call() throws Exception {
                    return fetchCallMode();
                }

                public Boolean fetchCallMode() throws Exception {
                    return callSession.isConnected();
                }
            });
            executor.execute(task);
            boolean result;
            try {
                result = (boolean) task.get(3000, TimeUnit.MILLISECONDS);
            } catch (Exception e) {
                result = callSession.isConnected();
            }
            return result;
        }
    }

    @Override
    public void setMute(final boolean mute) {
        // The field is written on the caller's thread and read when the task runs. After several
        // quick calls, every queued task applies the latest value.
        audioPlayEnabled = !mute;
        this.executor.execute(new Runnable() {
            @Override
            public void run() {
                client.setEnableAudioPlay(audioPlayEnabled);
            }
        });
    }

    @Override
    public boolean isMute() {
        return !audioPlayEnabled;
    }

    @Override
    public void setLocalAudioEnable(boolean enable) {
        // Clearing audioDataNull lets the missing-audio info fire again after local audio is
        // switched.
        localAudioEnabled = enable;
        audioDataNull = false;
        this.executor.execute(new Runnable() {
            @Override
            public void run() {
                client.setEnableAudioSend(localAudioEnabled);
            }
        });
    }

    @Override
    public boolean getLocalAudioEnable() {
        return localAudioEnabled;
    }

    @Override
    public boolean isBusy() {
        FutureTask task = new FutureTask<>(new Callable() {
            @Override
            public Object call() throws Exception {
                return fetchBusy();
            }

            public Boolean fetchBusy() throws Exception {
                return callSession.isActive();
            }
        });
        executor.execute(task);
        boolean result;
        try {
            result = (boolean) task.get(3000, TimeUnit.MILLISECONDS);
        } catch (Exception e) {
            result = callSession.isActive();
        }
        return result;
    }

    @Override
    public boolean isCalling() {
        FutureTask task = new FutureTask<>(new Callable() {
            @Override
            public Object call() throws Exception {
                return fetchCalling();
            }

            public Boolean fetchCalling() throws Exception {
                return callSession.isOutgoing();
            }
        });
        executor.execute(task);
        boolean result;
        try {
            result = (boolean) task.get(2000, TimeUnit.MILLISECONDS);
        } catch (Exception e) {
            result = callSession.isOutgoing();
        }
        return result;
    }

    @Override
    public boolean isAnswering() {
        FutureTask task = new FutureTask<>(new Callable() {
            @Override
            public Object call() throws Exception {
                return fetchAnswering();
            }

            public Boolean fetchAnswering() throws Exception {
                return callSession.isAccepted();
            }
        });
        executor.execute(task);
        boolean result;
        try {
            result = (boolean) task.get(2000, TimeUnit.MILLISECONDS);
        } catch (Exception e) {
            result = callSession.isAccepted();
        }
        return result;
    }

    @Override
    public void setDebug(boolean isDebug) {
        // The native log level is 1 with debug on and 0 otherwise, the same 0 that initEngine
        // sets.
        MinonixMedia.nativeSetLogLevel(isDebug ? 1 : 0);
    }

    @Override
    public void setRemoteRenderer(final ViewGroup render) {
        new Handler(Looper.getMainLooper()).post(new Runnable(){
            @Override
            public void run() {
                ViewGroup container = remoteRendererRef.get();
                if (render == container) {
                    return;
                }

                if (container != null && placeholderSurface != null) {
                    container.removeView(placeholderSurface);
                }
                remoteRendererRef = new WeakReference<ViewGroup>(render);
                if (render != null) {
                    placeholderSurface = placeholderSurface == null ? new SurfaceView(appContext) : placeholderSurface;
                    // Index 0 draws the placeholder beneath other children. The media-overlay Z
                    // order places its surface above a plain SurfaceView but below the window.
                    render.addView(placeholderSurface, 0);
                    placeholderSurface.setZOrderMediaOverlay(true);
                }
            }
        });

    }

    @Override
    public void setRemoteRenderer(final VideoRenderer render) {
        this.executor.execute(new Runnable(){
            @Override
            public void run() {
                remoteRendererBridge.setRenderer(render);
                if (render != null) {
                    client.setRemoteVideoRenderer(0, remoteRendererBridge);
                } else {
                    client.setRemoteVideoRenderer(0, null);
                }
            }
        });

    }

    @Override
    public void setVideoFrameProcessor(final VideoFrameProcessor processor) {
        this.executor.execute(new Runnable(){
            @Override
            public void run() {
                if (processor != null) {
                    client.setVideoFrameProcessor(new FrameProcessorAdapter(processor));
                } else {
                    client.setVideoFrameProcessor(null);
                }
            }
        });

    }

    /**
     * Passes the surface lifecycle of a remote view to the client on the executor, and records
     * live surfaces in pendingSurfaces so createClient can restore them on a new client.
     */
    class RemoteSurfaceCallback implements LiveRenderView.SurfaceCallback {
        private Long streamId;

        public RemoteSurfaceCallback(long streamId) {
            this.streamId = streamId;
        }

        @Override
        public void onSurfaceCreated(final Surface surface) {
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    if (streamId == null) {
                        previewSurface = surface;
                        if (previewing) {
                            LiveClient.setPreviewSurface(surface);
                        }
                    } else {
                        // Recorded before being handed to the client, so a client built later
                        // still gets this surface.
                        pendingSurfaces.put(streamId, surface);
                        client.setRemoteSurface(streamId, surface);
                    }
                }
            });
        }

        @Override
        public void onSurfaceDestroyed(Surface surface) {
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    if (streamId == null) {
                        previewSurface = null;
                        LiveClient.setPreviewSurface(null);
                    } else {
                        // Removed from the cache, and the client is told to drop the surface, so a
                        // destroyed surface is not handed to a future client.
                        pendingSurfaces.remove(streamId);
                        client.setRemoteSurface(streamId, null);
                    }
                }
            });
        }
    }

    /**
     * Posted to the main thread. The field is cleared even without a container, so the next
     * setRemoteRenderer builds a new placeholder.
     */
    private void removePreviewSurface() {
        new Handler(Looper.getMainLooper()).post(new Runnable(){
            @Override
            public void run() {
                ViewGroup container = remoteRendererRef.get();
                if (container != null && placeholderSurface != null) {
                    logger.d("removeEmptySurface");
                    container.removeView(placeholderSurface);
                }

                placeholderSurface = null;
            }
        });
    }

    private void cancelConnectionLostTimer() {
        executor.remove(connectionLostTask);
    }

    /**
     * Acts only during an active call. Removing before enqueueing moves the 15000 ms deadline out
     * again on every repeated disconnection event.
     */
    private void handleDisconnection() {
        logger.d("handleDisconnection.");

        if (isCallActive()) {
            //等待15s后通知用户网络不可用
            executor.remove(connectionLostTask);
            executor.enqueue(connectionLostTask, 15000);
        }
    }

    // 判断是否在视频通话
    private boolean isCallActive() {
        return callSession.isActive();
    }

    private boolean isPeerAllowed(String peer) {
        return callSession.matchesSession(peer);
    }

    /**
     * Runs on the executor. The client is fully configured before it is published to the field.
     */
    private void createClient() {
        final LiveClient localClient = new LiveClient();
        localClient.setObserver(clientObserver);
        // The shared hwCodec setting turns on both hardware encoding and hardware decoding. The
        // separate keys turn on one direction each.
        localClient.setEnableHwEncode(settings.getBooleanOrDefault("hwEncoder", false)
                || settings.getBooleanOrDefault("hwCodec", false));
        localClient.setEnableHwDecode(settings.getBooleanOrDefault("hwDecoder", false)
                || settings.getBooleanOrDefault("hwCodec", false));
        int orientaion = settings.getIntOrDefault("orientation", -1);
        LiveClient.setForceCaptureOrientation(orientaion);
        // With no settings stored, video is sent at up to 1280x720 and 20 fps, with divisor 0 and
        // a start bitrate of 500.
        int fps = settings.getIntOrDefault("maxFps", 20);
        int width = settings.getIntOrDefault("maxWidth", 1280);
        int height = settings.getIntOrDefault("maxHeight", 720);
        int divisor = settings.getIntOrDefault("videoScaleDivisor", 0);
        int bitrate = settings.getIntOrDefault("videoStartBitrate", 500);
        localClient.setSendVideoFormat(width, height, fps, divisor);
        localClient.setSendVideoBitrate(bitrate);
        localClient.setEnableAudioPlay(audioPlayEnabled);
        localClient.setEnableAudioSend(localAudioEnabled);
        localClient.setEnableVideoPlay(true);
        // Video send stays off until a call turns it on, in case 105, case 106 or
        // OnVideoStreamNeeded.
        localClient.setEnableVideoSend(false);

        long trackId;
        // Remote surfaces that are still alive are handed to the new client, so remote views keep
        // rendering after a rebuild.
        for (Long trackIdKey : pendingSurfaces.keySet()) {
            trackId = trackIdKey.longValue();
            Surface surface = pendingSurfaces.get(trackId);
            if (surface != null) {
                localClient.setRemoteSurface(trackId, surface);
            }
        }

        client = localClient;
        // A new controller starts in the idle state, matching a client that has not been started
        // yet.
        playbackController = new PlaybackController();
        engineSession.setClient(client);
        // Applied last because applyServerConfig calls methods on client, which is only set above.
        applyServerConfig();
    }

    /**
     * Does nothing until a config has arrived through case 102. After that it also re-initialises
     * the connection switcher and sets the client id. Hardware AEC and NS are enabled unless the
     * config disables them.
     */
    private void applyServerConfig() {
        if (liveConfig != null) {
            if (!TextUtils.isEmpty(liveConfig.getServerHost())) {
                client.setServerAddress(liveConfig.getServerHost(), liveConfig.getServerPort());
            } else {
                // 没有服务地址时重新请求UDP服务器
                signalClient.requestUdpServer();
            }
            connectionSwitcher.init(client, appContext);
            client.setClientId(liveConfig.getClientId());
            AudioHwSetting.setHarwareAecEnable(!liveConfig.isHwAecDisabled());
            AudioHwSetting.setHarwareNsEnable(!liveConfig.isHwNsDisabled());
        }
    }

    /**
     * Runs on the main thread. The listener is told about every view before the map is cleared;
     * without a listener the map is just cleared.
     */
    private void clearRemoteViews() {
        new Handler(Looper.getMainLooper()).post(new Runnable(){
            @Override
            public void run() {
                StateListener2 stateCallback = stateListener;
                if (stateCallback != null) {
                    for (Long trackId : remoteViews.keySet()) {
                        SurfaceView view = remoteViews.get(trackId);
                        stateCallback.onRemoteViewRemoved(trackId.longValue(), view);
                    }
                }
                remoteViews.clear();
            }
        });

    }

    // 初始化加密密钥
    private void initEncryption() {
        // A UUID string always has 36 characters, so the key is always cut to its first 16. A key
        // is only made when none exists, and stopLiveEngine clears it at the end of each call.
        if (TextUtils.isEmpty(streamKey)) {
            streamKey = UUID.randomUUID().toString();
            if (streamKey.length() >= 16) {
                streamKey = streamKey.substring(0, 16);
            }
            if (client != null) {
                logger.d("init encrytpion.");
                client.setStreamEncryption(encryptionType, streamKey);
            }
        }
    }

    /**
     * Decryption is set per stream and only when key, type and client are all present. Otherwise
     * the call does nothing.
     */
    private void applyDecryption(EncryptionInfo encryption) {
        if (encryption != null && !TextUtils.isEmpty(encryption.key)
                && !TextUtils.isEmpty(encryption.type) && client != null) {
            logger.d("init decryption.");
            client.setStreamDecryption(encryption.type, encryption.key, encryption.streamId);
        }
    }

    /**
     * Called for every start request in a call. Encryption, the signalling notice, the playback
     * request and the audio codec are applied each time, while the block below runs only once per
     * call.
     */
    private void startLiveEngine() {
        logger.d("startLiveEngine");
        initEncryption();
        signalClient.onLiveStarted();
        playbackController.startPlayback();
        // Runs once per engine start. It resets camera errors, counts the start for the rebuild
        // rule in reset, and re-applies the user's audio choices.
        if (!engineStarted) {
            cameraErrorCount = 0;
            startCount++;
            // 按照上一次中设置的状态设置音频
            client.setEnableAudioSend(localAudioEnabled);
            client.setEnableAudioPlay(audioPlayEnabled);

            executor.remove(connectTimeoutTask);
            // The connect timeout is queued here only for the native client, with the session's
            // timeout value.
            if (callSession.isNativeClient()) {
                executor.enqueue(connectTimeoutTask, callSession.getTimeoutMs());
            }
            // The engine session is prepared, bound to the current client and started, in that
            // order. stopLiveEngine reverses this with stop and then detach.
            engineSession.prepare();
            engineSession.attach(client);
            engineSession.start();
        }
        setAudioCodec();
        engineStarted = true;
    }

    /**
     * Per-call state is always cleared, even if the engine never started, so call() and reset()
     * can call this at any time.
     */
    private void stopLiveEngine() {
        logger.d("stopLiveEngine");
        // 停止视频引擎
        removePreviewSurface();
        executor.remove(connectTimeoutTask);
        peerUserId = null;
        callSession.reset();
        audioDataNull = false;
        videoSendEnabled = false;
        streamKey = null;
        negotiatedCodecs = null;
        // Native teardown only happens after a start. The client is then put back into the video
        // settings that createClient uses.
        if (engineStarted) {
            signalClient.onLiveStopped();
            client.disConnect();
            playbackController.stopPlayback();
            engineSession.stop();
            engineSession.detach();
            client.setEnableVideoPlay(true);
            client.setEnableVideoSend(false);
            // 清楚所有视图
            clearRemoteViews();
        }

        engineStarted = false;
    }

    // 释放资源
    private void releaseClient() {
        localAudioEnabled = true;
        audioPlayEnabled = true;
        executor.remove(udpConnectTask);
        client.disConnect();
        final LiveClient oldClient = client;
        FutureTask task = new FutureTask<>(new Callable() {
            @Override
            public Object call() throws Exception {
                return freeClient();
            }

            public Void freeClient() throws Exception {
                oldClient.free();
                return null;
            }
        });
        // The client is freed on a separate thread, so the executor can stop waiting after 120000
        // ms instead of blocking without limit.
        new Thread(task).start();
        try {
            task.get(120000, TimeUnit.MILLISECONDS);
        } catch (TimeoutException e) {
            e.printStackTrace();
            // A free that does not finish in time is raised as an unchecked exception from the
            // executor task. Other failures are only printed.
            throw new RuntimeException("live engine has been stucked.");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Resets the session before notifying, reports the call with the error "hangup", starts a new
     * report, then queues a reset.
     */
    private void hangUp() {
        callSession.reset();
        StateListener2 stateCallback = stateListener;
        if (stateCallback != null) {
            stateCallback.onHangUp(null);
        }
        callReport.setError("hangup");
        callReport.setNetState(client.getNetWorkStatistics());
        callReport.report(signalClient);
        callReport = new CallReport(appContext, "live");
        reset();
    }

    /**
     * Runs 15000 ms after handleDisconnection unless case 112 or a new disconnection removes it
     * first. It reports error 9, which ends the call, and stops UDP reconnecting.
     */
    private Runnable connectionLostTask = new Runnable() {
        @Override
        public void run() {
            notifyError(9, "connection is lost.");
            executor.remove(udpConnectTask);
            if (client != null) {
                client.disConnect();
            }
        }
    };

    private void notifyConnected() {
        StateListener2 stateCallback = stateListener;
        if (stateCallback != null) {
            stateCallback.onConnected(null);
        }
    }

    /**
     * Queued on the executor, so the info reaches the listener after work that is already queued.
     */
    private void notifyInfo(final int infoCode) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                logger.w("onInfo : " + infoCode);
                if (stateListener != null) {
                    stateListener.onInfo(infoCode);
                }
            }
        });
    }

    /**
     * Every error ends the call. The message is recorded in the report and the listener is told,
     * then a bye and a reset are queued.
     */
    private void notifyError(final int errorCode, final String message) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                logger.w("error : " + message);
                callReport.setError(message);
                if (stateListener != null) {
                    stateListener.onError(null, errorCode, message);
                }

                sendBye();
                reset();
            }
        });
    }

    /**
     * Queued by call() and startLiveEngine. Connection event type 5 and stopLiveEngine remove it,
     * and if it is still pending when it runs, error 7 ends the call.
     */
    private Runnable connectTimeoutTask = new Runnable() {
        @Override
        public void run() {
            logger.d("connect timeout.");
            // 通知上层连接超时
            notifyError(7, "connection timeout");
        }
    };

    /**
     * Checks at run time that a call is still active, so a reconnect queued before the call ended
     * does not connect.
     */
    private Runnable udpConnectTask = new Runnable() {
        @Override
        public void run() {
            if (client != null) {
                logger.d("mConnectUdp run");

                if (isCallActive()) {
                    logger.d("do udp connect.");
                    client.connect();
                }
            }
        }
    };

    /**
     * Post-increment allows five delayed reconnects, for counts 0 to 4, each queued with 2000 as
     * its delay. The sixth call sets the count back to 0 and asks for a new UDP server instead.
     */
    private void reconnectUdp() {
        logger.d("reconnect udp");
        if (udpRetryCount++ < 5) {
            executor.remove(udpConnectTask);
            executor.enqueue(udpConnectTask, 2000);
        } else {
            udpRetryCount = 0;
            logger.d("seek udp");
            signalClient.requestUdpServer();
        }
    }

    /**
     * Views must be built on the main thread. If the constructor runs elsewhere, the fields stay
     * null until the posted task runs.
     */
    private void initRenderView() {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            createRenderViews();
        } else {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    createRenderViews();
                }
            });
        }
    }

    private void createRenderViews() {
        renderGlView = new LiveRenderGLView(appContext);
        renderer = new VideoRendererGl(this.renderGlView);

    }

    /**
     * Every remote view gets a surface callback bound to its stream id, and the scaleXY setting
     * from settings, false by default.
     */
    private LiveRenderView createRemoteView(long streamId) {
        LiveRenderView remoteView = new LiveRenderView(appContext);
        remoteView.setSurfaceCallback(new RemoteSurfaceCallback(streamId));
        remoteView.setScaleXY(settings.getBooleanOrDefault("scaleXY", false));
        return remoteView;
    }

    @Override
    public void setPermissionListener(PermissionListener permissionListener) {
        this.permissionListener = permissionListener;
    }

    /**
     * Registered globally in initEngine. Each request goes to the app listener, and is refused
     * with false while none is set.
     */
    private PermissionManager.PermissionListener permissionForwarder = new PermissionManager.PermissionListener(){
        @Override
        public boolean onRequestCameraPermission() {
            if (permissionListener != null) {
                return permissionListener.onRequestCameraPermission();
            }

            return false;
        }

        @Override
        public boolean onRequestAudioRecordPermission() {
            if (permissionListener != null) {
                return permissionListener.onRequestAudioRecordPermission();
            }

            return false;
        }

    };

    /**
     * The client's start and stop finish asynchronously, so requests made in between are
     * remembered as a pending action. Example: startPlayback when idle starts the client (state
     * started). A stopPlayback before the client reports back pauses it and marks a pending pause.
     * onClientStarted then stops it (state stopped), and the later onClientStopped returns to idle
     * and sends info 4.
     */
    class PlaybackController {
        private final int stateIdle = 0;
        private final int stateStarted = 1;
        private final int stateReady = 2;
        private final int stateStopped = 3;

        // 客户端停止过程中被要求重新开始
        private final int pendingNone = 0;
        private final int pendingResume = 1;
        // 客户端启动过程中被暂停
        private final int pendingPause = 2;

        private int state=stateIdle;
        private int pendingAction=pendingNone;

        /**
         * From idle the client is started and info 3 is sent. While stopping, a resume is only
         * marked. When started or ready, only a pending pause is undone, by resuming the client.
         */
        public void startPlayback() {
            if (state == stateIdle) {
                if (stateListener != null) {
                    stateListener.onInfo(3);
                }
                client.start();
                state = stateStarted;
            } else if (state == stateStopped) {
                pendingAction = pendingResume;
            } else {
                if (pendingAction == pendingPause) {
                    client.resume();
                    pendingAction = pendingNone;
                }
            }
        }

        /**
         * When ready the client is stopped. While still starting it is paused and a pending pause
         * is marked. In any other state a pending resume is dropped.
         */
        public void stopPlayback() {
            if (state == stateReady) {
                client.stop();
                state = stateStopped;
            } else if (state == stateStarted) {
                client.pause();
                pendingAction = pendingPause;
            } else {
                if (pendingAction == pendingResume) {
                    pendingAction = pendingNone;
                }
            }
        }

        /**
         * A pause requested during start-up turns into a stop here. Otherwise the client is ready.
         */
        public void onClientStarted() {
            if (pendingAction == pendingPause) {
                pendingAction = pendingNone;
                client.stop();
                state = stateStopped;
            } else {
                state = stateReady;
            }
        }

        /**
         * A resume requested while the client was stopping restarts it here. Otherwise the
         * controller goes back to idle and sends info 4. A failed start in OnClientStart also ends
         * up here.
         */
        public void onClientStopped() {
            if (pendingAction == pendingResume) {
                pendingAction = pendingNone;
                client.start();
                state = stateStarted;
            } else {
                state = stateIdle;
                if (stateListener != null) {
                    stateListener.onInfo(4);
                }
            }
        }
    }
}

// Stand-in for the Java side of the native live-media engine (libMinonixMedia's LiveClient), which
// is not available here. It keeps the settings it is given and reports start/stop to its observer;
// no media is captured, sent or received.
package com.minonix.live.player;

import android.content.Context;
import android.view.Surface;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class LiveClient {

    public interface LiveClientObserver {
        boolean OnDeviceError(int deviceType);

        void OnClientStart(int status, int error);

        void OnConnectionEvent(int type, int code1, long code2);

        void OnVideoStreamNeeded(long trackId, int needed);

        void OnVideoStreamSeen(long trackId);

        void OnVideoStreamGone(long trackId);

        void OnVideoSizeUpdate(long trackId, int width, int height);

        void OnCaptureFrameDone(int error, String file);

        void OnFileRecorderEvent(int code, int timeS);

        void OnClientStoped();
    }

    /** Receives decoded remote frames. */
    public interface RemoteVideoRenderer {
        void onFrame(int width, int height, byte[] data);
    }

    /** Gets captured frames before they are encoded and returns them through the sink. */
    public interface FrameProcessor {
        void setFrameSink(FrameSink sink);

        void processFrame(byte[] frame, int length, int offset);
    }

    public interface FrameSink {
        void onFrame(byte[] data, int offset, int length);
    }

    private static String globalOptions;
    private static Context captureContext;
    private static int captureCamera;
    private static long previewRender;
    private static Surface previewSurface;
    private static int forceOrientation = -1;

    private LiveClientObserver observer;
    private boolean hwEncode;
    private boolean hwDecode;
    private int width;
    private int height;
    private int fps;
    private int divisor;
    private int bitrate;
    private String audioFormat;
    private boolean audioPlay;
    private boolean audioSend;
    private boolean videoPlay;
    private boolean videoSend;
    private final Map<Long, Surface> remoteSurfaces = new HashMap<>();
    private final Set<Long> receiveChannels = new HashSet<>();
    private final Map<Integer, RemoteVideoRenderer> renderers = new HashMap<>();
    private FrameProcessor frameProcessor;
    private String serverHost;
    private int serverPort;
    private String peerHost;
    private int peerPort;
    private String clientId;
    private String encryptionType;
    private String encryptionKey;
    private final Map<Long, String> decryptionKeys = new HashMap<>();
    private boolean connected;
    private boolean started;
    private boolean paused;
    private String recordFile;

    public static void setGlobalOptions(String options) {
        globalOptions = options;
    }

    public static void initVideoCapture(Context context, int camera) {
        captureContext = context;
        captureCamera = camera;
    }

    public static void setPreviewNtRender(long render) {
        previewRender = render;
    }

    public static void setPreviewSurface(Surface surface) {
        previewSurface = surface;
    }

    public static void setForceCaptureOrientation(int orientation) {
        forceOrientation = orientation;
    }

    public LiveClient() {
    }

    public void setObserver(LiveClientObserver observer) {
        this.observer = observer;
    }

    public void setEnableHwEncode(boolean enable) {
        hwEncode = enable;
    }

    public void setEnableHwDecode(boolean enable) {
        hwDecode = enable;
    }

    public void setSendVideoFormat(int width, int height, int fps, int divisor) {
        this.width = width;
        this.height = height;
        this.fps = fps;
        this.divisor = divisor;
    }

    public void setSendVideoBitrate(int kbps) {
        bitrate = kbps;
    }

    public void setSendAudioFormat(String codec) {
        audioFormat = codec;
    }

    public void setEnableAudioPlay(boolean enable) {
        audioPlay = enable;
    }

    public void setEnableAudioSend(boolean enable) {
        audioSend = enable;
    }

    public void setEnableVideoPlay(boolean enable) {
        videoPlay = enable;
    }

    public void setEnableVideoSend(boolean enable) {
        videoSend = enable;
    }

    public void setRemoteSurface(long trackId, Surface surface) {
        if (surface == null) {
            remoteSurfaces.remove(trackId);
        } else {
            remoteSurfaces.put(trackId, surface);
        }
    }

    public void setServerAddress(String host, int port) {
        serverHost = host;
        serverPort = port;
    }

    public void setPeerAddress(String host, int port) {
        peerHost = host;
        peerPort = port;
    }

    public void setClientId(String clientId) {
        this.clientId = clientId;
    }

    public void setStreamEncryption(String type, String key) {
        encryptionType = type;
        encryptionKey = key;
    }

    public void setStreamDecryption(String type, String key, long streamId) {
        decryptionKeys.put(streamId, type + ":" + key);
    }

    public void addVideoReceiveChannel(long streamId) {
        receiveChannels.add(streamId);
    }

    public void setRemoteVideoRenderer(int slot, RemoteVideoRenderer renderer) {
        if (renderer == null) {
            renderers.remove(slot);
        } else {
            renderers.put(slot, renderer);
        }
    }

    public void setVideoFrameProcessor(FrameProcessor processor) {
        frameProcessor = processor;
    }

    public void connect() {
        connected = serverHost != null;
    }

    public void disConnect() {
        connected = false;
    }

    public void start() {
        started = true;
        paused = false;
        if (observer != null) {
            observer.OnClientStart(1, 0);
        }
    }

    public void stop() {
        if (!started) {
            return;
        }
        started = false;
        if (observer != null) {
            observer.OnClientStoped();
        }
    }

    public void pause() {
        paused = true;
    }

    public void resume() {
        paused = false;
    }

    public void free() {
        observer = null;
        remoteSurfaces.clear();
        receiveChannels.clear();
        renderers.clear();
    }

    public void switchCamera() {
        captureCamera = captureCamera == 0 ? 1 : 0;
    }

    /** No frame is ever captured here, so the capture fails. */
    public void captureFrame(String path) {
        if (observer != null) {
            observer.OnCaptureFrameDone(-1, path);
        }
    }

    /** Nothing can be recorded without media: reports the recorder's init error (code 1). */
    public void startRecordFile(String path, int format) {
        recordFile = path;
        if (observer != null) {
            observer.OnFileRecorderEvent(1, 0);
        }
    }

    public void stopRecordFile() {
        recordFile = null;
    }

    /** The remote side never reports a full stream table here. */
    public boolean remoteClientVPStreamFull() {
        return false;
    }

    public String getNetWorkStatistics() {
        return "connected=" + connected + ";server=" + serverHost + ":" + serverPort
                + ";receiveChannels=" + receiveChannels.size();
    }
}

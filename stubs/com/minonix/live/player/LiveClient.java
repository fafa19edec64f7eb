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
    private volatile boolean videoPlay;
    private boolean videoSend;
    private final Map<Long, Surface> remoteSurfaces = new java.util.concurrent.ConcurrentHashMap<>();
    private final Set<Long> receiveChannels = java.util.concurrent.ConcurrentHashMap.newKeySet();
    private final Map<Integer, RemoteVideoRenderer> renderers = new java.util.concurrent.ConcurrentHashMap<>();
    private FrameProcessor frameProcessor;
    private String serverHost;
    private int serverPort;
    private String peerHost;
    private int peerPort;
    private String clientId;
    private String encryptionType;
    private String encryptionKey;
    private final Map<Long, String> decryptionKeys = new HashMap<>();
    private volatile boolean connected;
    private volatile boolean started;
    private volatile boolean paused;
    private volatile String recordFile;
    private volatile Thread frameThread;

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
        frameThread = null;
    }

    public void start() {
        started = true;
        paused = false;
        if (observer != null) {
            observer.OnClientStart(1, 0);
        }
        if (reachRelay()) {
            connected = true;
            if (observer != null) {
                observer.OnConnectionEvent(5, 0, 0);
            }
            startFrames();
        } else if (observer != null) {
            observer.OnConnectionEvent(2, -1, 0);
        }
    }

    /** One datagram to the media relay the server named; connected when it comes back within 2 s. */
    private boolean reachRelay() {
        if (serverHost == null) {
            return false;
        }
        try (java.net.DatagramSocket socket = new java.net.DatagramSocket()) {
            socket.setSoTimeout(2000);
            byte[] hello = ("hello " + clientId).getBytes(java.nio.charset.StandardCharsets.UTF_8);
            socket.send(new java.net.DatagramPacket(hello, hello.length, java.net.InetAddress.getByName(serverHost), serverPort));
            socket.receive(new java.net.DatagramPacket(new byte[hello.length], hello.length));
            return true;
        } catch (java.io.IOException e) {
            return false;
        }
    }

    /** The robot's picture: plain test frames, 10 a second, to the renderers and receive channels. */
    private void startFrames() {
        if (frameThread != null) {
            return;
        }
        frameThread = new Thread(new Runnable() {
            @Override
            public void run() {
                int w = 320;
                int h = 180;
                byte[] frame = new byte[w * h * 3 / 2];
                java.util.Arrays.fill(frame, 0, w * h, (byte) 0x80);
                while (started && connected) {
                    if (!paused && videoPlay) {
                        String file = recordFile;
                        if (file != null) {
                            try (java.io.FileWriter out = new java.io.FileWriter(file, true)) {
                                out.write("frame " + w + "x" + h + "\n");
                            } catch (java.io.IOException ignored) {
                                // the recording was moved away
                            }
                        }
                        for (RemoteVideoRenderer renderer : new java.util.ArrayList<>(renderers.values())) {
                            renderer.onFrame(w, h, frame);
                        }
                        for (Map.Entry<Long, Surface> stream : new HashMap<>(remoteSurfaces).entrySet()) {
                            if (receiveChannels.contains(stream.getKey())) {
                                com.minonix.live.player.view.LiveRenderView.deliverFrame(stream.getValue(), w, h);
                            }
                        }
                    }
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        return;
                    }
                }
            }
        }, "live-frames");
        frameThread.setDaemon(true);
        frameThread.start();
    }

    public void stop() {
        if (!started) {
            return;
        }
        started = false;
        frameThread = null;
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

    /** Saves the current test picture as a JPEG; fails while no frames come in. */
    public void captureFrame(String path) {
        int error = -1;
        if (connected) {
            android.graphics.Bitmap picture = android.graphics.Bitmap.createBitmap(320, 180, android.graphics.Bitmap.Config.ARGB_8888);
            picture.eraseColor(0xff808080);
            try (java.io.FileOutputStream out = new java.io.FileOutputStream(path)) {
                picture.compress(android.graphics.Bitmap.CompressFormat.JPEG, 90, out);
                error = 0;
            } catch (java.io.IOException e) {
                error = -1;
            }
        }
        if (observer != null) {
            observer.OnCaptureFrameDone(error, path);
        }
    }

    /**
     * Records the received frames into the file (here: the file with one line a frame). Reports the
     * recorder started (2), or its init error (1) while no frames come in or the file cannot be made.
     */
    public void startRecordFile(String path, int format) {
        boolean ok = false;
        if (connected) {
            try {
                new java.io.FileOutputStream(path).close();
                recordFile = path;
                ok = true;
            } catch (java.io.IOException e) {
                ok = false;
            }
        }
        if (observer != null) {
            observer.OnFileRecorderEvent(ok ? 2 : 1, 0);
        }
    }

    /** Closes the recording and reports it stopped (3). */
    public void stopRecordFile() {
        String file = recordFile;
        recordFile = null;
        if (file != null && observer != null) {
            observer.OnFileRecorderEvent(3, 0);
        }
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

/*
 * Connects a signaling channel (CallSignaling) and a media peer (PeerClient) and turns their
 * callbacks into VideoEventType events for one app listener. openConnection checks its arguments,
 * builds the client, then bind creates CallSignaling with mConsoleListener and a PeerClient with
 * the configuration, and attaches the state, recorder and capture listeners. Signaling control
 * events pass through mConsoleListener, which either answers the signaling side itself or forwards
 * the event to PeerClient. Media results come back through the other listeners. Every event goes
 * through postEvent onto mEventHandler's looper before it reaches the weakly held callback.
 * mLastSession is shared by the listeners, hangUp and release, and marks whether a session is
 * open.
 */
package com.minonix.video.media;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.SurfaceView;
import android.widget.FrameLayout;

import com.minonix.video.internal.signaling.CallSignaling;
import com.minonix.video.internal.call.PeerClient;
import com.minonix.video.internal.session.CallSession;
import com.minonix.video.internal.listener.CaptureListener;
import com.minonix.video.internal.listener.ConsoleListener;
import com.minonix.video.internal.listener.StateListener;
import com.minonix.video.internal.listener.StateListener2;
import com.minonix.video.util.Logger;

import java.lang.ref.WeakReference;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 视频通话客户端，用于发起通话/接收通话请求，以及处理一些基本的媒体事件（如抓拍等）。
 */
public class VideoClient {
    /**
     * A single logger for every instance, because the field is static.
     */
    public static Logger sLogger = Logger.getLogger(VideoClient.class
            .getSimpleName());
    /**
     * Progress values sent with EVENT_VIDEO_PROGRESS, by index. Index 0 (10) is sent on console
     * action 0. Index 1 (30) is sent on console action 2. Index 2 (40) is sent on control action
     * 3. Index 3 (50) is sent on control action 8. Index 4 (90) is sent on call connected.
     */
    private static final int[] PROGRESS_POINT = {10, 30, 40, 50, 90};
    private Context mContext;
    private PeerClient mVideoDelegate;
    /**
     * Starts out holding null, so postEvent drops every event until setVideoListener is called.
     */
    private WeakReference<VideoEventCallback> mVideoEvent = new WeakReference<VideoEventCallback>(
            null);
    private Handler mEventHandler = null;
    /**
     * The default settings, replaced in openConnection when a configuration is passed; bind reads
     * it, so it must be set before bind runs.
     */
    private VideoConfiguration mConf = new VideoConfiguration();
    /**
     * Flipped once by release, so the teardown part of release runs only on the first call.
     */
    private AtomicBoolean mReleased = new AtomicBoolean(false);
    /**
     * Volatile because listener callbacks write it and hangUp and release read it, possibly on
     * other threads. It is non-null from accept or connect until an error, a bye or a control
     * event ends the call.
     */
    private volatile CallSession mLastSession;
    /**
     * Set in bind from the credential. Only an APP user marks the session connected on signaling
     * and ends a leftover session on console action 2.
     */
    private UserType mUserType; //对应的用户类型
    private CallSignaling mConsole;
    private StateListener2 mVideoStateListener = new StateListener2() {
        @Override
        public void onReady() {
        }

        @Override
        public void onCalling() {
        }

        // Clearing the session first means a later hangUp or release sends no bye for a call that
        // has already failed.
        @Override
        public void onCallError(CallSession s, int code, String message) {
            mLastSession = null;
            postEvent(VideoEventType.EVENT_VIDEO_ERROR, code, message);
        }

        @Override
        public void onCallConnected(CallSession s) {
            mLastSession = s;

            // 广播call连接成功的消息
            postEvent(VideoEventType.EVENT_VIDEO_CONNECTED, 0, "");
            // Connected is reported as the last progress point, 90.
            postEvent(VideoEventType.EVENT_VIDEO_PROGRESS, PROGRESS_POINT[4],
                    "");

            if (UserType.APP == mUserType) {
                mConsole.setConnected(mLastSession,true);
            }
        }

        // Unlike the error path, this leaves mLastSession as it is, so a later hangUp still calls
        // sendBye.
        @Override
        public void onCallClosed(CallSession s) {
            postEvent(VideoEventType.EVENT_VIDEO_CLOSE, 0, "");
        }

        @Override
        public void onRemoteViewReady(long uid, SurfaceView v) {
        }

        @Override
        public void onRemoteViewRemoved(long uid, SurfaceView v) {
        }

        @Override
        public void onStateChanged(int delegateState) {
        }

        @Override
        public void onReleased() {
        }
    };

    private ConsoleListener mConsoleListener = new ConsoleListener() {

        // Control events from signaling. Action 0 (incoming call) may be answered here without
        // reaching the media layer; actions 1, 3 and 4 also update mLastSession. The session
        // object is cast to CallSession and may be null.
        @Override
        public void onControlEvent(int action, Object session, Object arg0,
                                   Object arg1) {
            sLogger.v("onVideoControlEvent " + action);
            CallSession s = (CallSession) session;
            switch (action) {
                // For an incoming call the listener is asked synchronously on the signaling
                // thread, not through postEvent. With no listener, the method returns without any
                // reply. A null answer is sent as REJECT. Only ACCEPT is passed to PeerClient, and
                // any other answer goes straight back through respond.
                case 0:
                    // 来电
                    if (s != null && s.callInfo != null && s.caller != null) {
                        VideoEventCallback callback = mVideoEvent.get();
                        if (callback == null) {
                            return;
                        }
                        CallResponse resp = callback.onCallIncoming(s.caller, true);
                        if (resp == null) {
                            mConsole.respond(s, CallResponse.REJECT);
                        } else {
                            Log.v("VideoClient", "EVENT_CALLIN " + resp);
                            if (resp == CallResponse.ACCEPT) {
                                mVideoDelegate.onVideoControlEvent(action, s,
                                        arg0, arg1);
                            } else {
                                mConsole.respond(s, resp);
                            }
                        }
                    }
                    break;

                // The accept and progress 40 events are queued before the media layer sees the
                // event, and the session is kept so a later hangUp sends a bye.
                case 3:
                    postEvent(VideoEventType.EVENT_VIDEO_ACCEPT, 0, "");
                    //ringing接听成功进度
                    postEvent(VideoEventType.EVENT_VIDEO_PROGRESS,
                            PROGRESS_POINT[2], "");

                    mLastSession = (CallSession) session;
                    mVideoDelegate.onVideoControlEvent(action, s, arg0, arg1);
                    break;
                // The media layer handles the event first, then the session is dropped, so a later
                // sendBye sends nothing.
                case 1:
                    mVideoDelegate.onVideoControlEvent(action, s, arg0, arg1);
                    mLastSession = null;
                    break;
                case 4:
                    mVideoDelegate.onVideoControlEvent(action, s, arg0, arg1);
                    mLastSession = null;
                    // Here arg0 must be a non-null Integer: it is unboxed into the error code.
                    postEvent(VideoEventType.EVENT_VIDEO_ERROR, (Integer) arg0,
                            "");
                    break;
                // After forwarding, progress 50 is reported.
                case 8:
                    mVideoDelegate.onVideoControlEvent(action, s, arg0, arg1);
                    postEvent(VideoEventType.EVENT_VIDEO_PROGRESS,
                            PROGRESS_POINT[3], "");
                    break;

                default:
                    mVideoDelegate.onVideoControlEvent(action, s, arg0, arg1);
                    break;
            }
        }

        @Override
        public void onConsoleEvent(int action, int arg0, String arg1) {
            switch (action) {
                case 0:
                    postEvent(VideoEventType.EVENT_VIDEO_PROGRESS, PROGRESS_POINT[0],
                            "");
                    break;
                case 2:
                    // APP端结束尚未关闭的会话
                    CallSession cs = mLastSession;
                    if (mUserType == UserType.APP && cs != null) {
                        mConsole.endCall(cs);
                        mVideoDelegate.reset();
                        mLastSession = null;
                    }
                    // Progress 30 is posted whether or not a leftover session was ended.
                    postEvent(VideoEventType.EVENT_VIDEO_PROGRESS, PROGRESS_POINT[1], "");
                    break;
                case 4:
                    postEvent(VideoEventType.EVENT_VIDEO_ERROR,
                            VideoEventType.VIDEO_ERROR_LOGIN_FAILED, arg1);
            }
        }
    };

    /**
     * Recorder status codes map to events. Status 1 gives RECORDER_ERROR_INIT, status 4 gives
     * RECORDER_ERROR_OUTPUT, and statuses 2 and 3 give started and stopped. postEvent checks the
     * callback again when it runs, because it can be cleared in between.
     */
    private StateListener mRecorderListener = new StateListener() {

        @Override
        public void onStateChanged(int status, int arg1) {
            VideoEventCallback cb = mVideoEvent.get();
            if (cb != null) {
                switch (status) {
                    case 1:
                        postEvent(VideoEventType.EVENT_RECORDER_ERROR,
                                VideoEventType.RECORDER_ERROR_INIT, "");
                        break;
                    case 4:
                        postEvent(VideoEventType.EVENT_RECORDER_ERROR,
                                VideoEventType.RECORDER_ERROR_OUTPUT, "");
                        break;
                    case 2:
                        postEvent(VideoEventType.EVENT_RECORDER_STARTED, 0, "");
                        break;
                    case 3:
                        postEvent(VideoEventType.EVENT_RECORDER_STOPPED, 0, "");
                        break;
                }
            }
        }

    };
    private CaptureListener mImageCaptureListener = new CaptureListener() {
        @Override
        public void onCaptureResult(boolean isOK, String path) {
            // The boolean becomes CAPTURE_RESULT_OK or CAPTURE_RESULT_FAIL in arg0, and the file
            // path is passed as the message.
            postEvent(VideoEventType.EVENT_CAPTURE_RESULT,
                    isOK ? VideoEventType.CAPTURE_RESULT_OK
                            : VideoEventType.CAPTURE_RESULT_FAIL, path);
        }
    };

    /**
     * Only the application context is kept. Events are delivered on the creating thread's looper
     * if it has one, and otherwise on the main looper.
     */
    private VideoClient(Context context) {
        mContext = context.getApplicationContext();
        Looper looper = Looper.myLooper();
        if (looper != null) {
            mEventHandler = new Handler(looper);
        } else {
            looper = Looper.getMainLooper();
            mEventHandler = new Handler(looper);
        }
    }

    /**
     * CallSignaling must exist before PeerClient, which takes it as an argument. The listeners are
     * attached before PeerClient.bind, so callbacks from the bound peer are routed through this
     * client.
     */
    private void bind(VideoAddress addr, VideoCredential cred) {
        mConsole = new CallSignaling(mContext, addr.getUrl(), cred.getUserId(), cred.getToken(),
                cred.getBizType(), cred.getUserType(), mConsoleListener);
        mUserType = cred.getUserType();
        mVideoDelegate = new PeerClient(mContext, mConsole, mConf.getConf());
        mVideoDelegate.setStateListener(mVideoStateListener);
        mVideoDelegate.setRecordListener(mRecorderListener);
        mVideoDelegate.setCaptureListener(mImageCaptureListener);
        mVideoDelegate.bind(addr, cred);
    }

    /**
     * 建立连接，使用默认通话配置参数
     */
    public static VideoClient openConnection(Context ctx, VideoAddress addr,
                                             VideoCredential cred) {
        return openConnection(new VideoConfiguration(), ctx, addr, cred);
    }

    /**
     * 建立连接
     */
    public static VideoClient openConnection(VideoConfiguration conf,
                                             Context ctx, VideoAddress addr, VideoCredential cred) {
        // An empty URL is rejected along with null arguments. A null conf is accepted and keeps
        // the default configuration.
        if (ctx == null || addr == null || TextUtils.isEmpty(addr.getUrl()) || cred == null) {
            throw new IllegalArgumentException("openConnection failed.");
        }
        VideoClient video = new VideoClient(ctx);
        if (conf != null) {
            // This assignment has to happen before bind, which passes mConf.getConf() to
            // PeerClient.
            video.mConf = conf;
        }
        video.bind(addr, cred);
        return video;
    }

    /**
     * The callback is looked up when the Runnable runs, not when it is posted. Events queued after
     * release clears the reference, or before a listener is set, are therefore dropped without
     * notice.
     */
    private void postEvent(final VideoEventType action, final int arg0,
                           final String arg1) {
        mEventHandler.post(new Runnable() {

            @Override
            public void run() {
                VideoEventCallback callback = mVideoEvent.get();
                if (callback != null) {
                    callback.onEvent(action, arg0, arg1);
                }
            }
        });
    }

    /**
     * 发起通话
     *
     * @param peer 对方用户封装
     */
    public void call(VideoPeer peer) {
        mVideoDelegate.call(peer);
    }

    /**
     * The bye goes out only while a session is recorded, and the session is cleared in both
     * branches.
     */
    private void sendBye() {
        if (mLastSession != null) {
            mVideoDelegate.sendBye();
        } else {
            sLogger.d("sendBye session null");
        }
        mLastSession = null;
    }

    /**
     * The bye is sent before the media reset, while the delegate still holds the call.
     */
    public void hangUp() {
        sendBye(); // 通知对端
        mVideoDelegate.reset();// 释放当前资源
    }

    public boolean isBusy() {
        return mVideoDelegate.isBusy();
    }

    public void release() {
        // sendBye runs on every call, even after the first release has finished.
        sendBye();
        if (mReleased.compareAndSet(false, true)) {
            // Clearing the reference first makes events still queued on the handler do nothing.
            // Detaching the console listener stops new signaling callbacks.
            mVideoEvent.clear();
            mVideoDelegate.release();
            mConsole.setListener(null);
            Handler handler = new Handler(Looper.getMainLooper());
            // The console is closed 1000 ms later on the main looper, not inside this call.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mConsole.close();
                }
            }, 1000);
        }
    }

    /**
     * 切换摄像头
     */
    public void switchCamera() {
        mVideoDelegate.switchCamera();
    }

    /**
     * 设置远程渲染层
     *
     * @param frame 设置远程视频的容器
     */
    public void setRemoteRenderer(FrameLayout frame) {
        mVideoDelegate.setRemoteRenderer(frame);
    }

    /**
     * 抓拍
     *
     * @param filePath 保存文件路径
     */
    public void captureImage(String filePath) {
        mVideoDelegate.captureImage(filePath);
    }

    /**
     * 开始录制视频
     *
     * @param filePath 保存文件路径
     */
    public boolean recordVideo(String filePath) {
        return mVideoDelegate.recordVideo(filePath);
    }

    /**
     * 结束录制
     */
    public void stopRecord() {
        mVideoDelegate.stopRecord();
    }

    /**
     * 设置是否静音
     */
    public void setMute(boolean mute) {
        mVideoDelegate.setMute(mute);
    }

    /**
     * 是否静音
     */
    public boolean isMute() {
        return mVideoDelegate.isMute();
    }

    /**
     * 是否启用本地声音
     */
    public void setLocalAudioEnable(boolean enable) {
        mVideoDelegate.setLocalAudioEnable(enable);
    }

    /**
     * 是否启用了本地声音
     */
    public boolean getLocalAudioEnable() {
        return mVideoDelegate.getLocalAudioEnable();
    }

    public int[] queryProgressPoint() {
        // This returns the shared static array itself, so a caller that writes to it changes the
        // values every client posts.
        return PROGRESS_POINT;
    }

    /**
     * 设置VideoListener
     *
     * @param listener 事件回调，以弱引用持有
     */
    public void setVideoListener(VideoEventCallback listener) {
        // Only a weak reference is held, so the caller must keep its own strong reference;
        // otherwise events stop once the listener is garbage collected.
        mVideoEvent = new WeakReference<VideoEventCallback>(listener);
    }


}

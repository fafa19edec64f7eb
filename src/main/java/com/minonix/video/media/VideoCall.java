/*
 * Opens a video call connection and routes between the app, a signalling console and a live
 * engine. openConnection validates its input, creates the instance and calls connect, which wires
 * this class's listeners into the console and engine before binding. App calls are then forwarded
 * to the engine or to the passive call controller. Engine, console, recorder and capture
 * notifications become VideoEventCallback calls posted on mEventHandler's thread, with the
 * callback held only weakly. Console control events are filtered here, for example to answer busy
 * or reject, before reaching the engine, and release runs once and closes the console a second
 * later.
 */
package com.minonix.video.media;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.SurfaceView;
import android.view.ViewGroup;

import com.minonix.live.player.voiceengine.AudioRecordFactory;
import com.minonix.live.player.voiceengine.IAudioRecord;
import com.minonix.video.internal.console.CallCallback;
import com.minonix.video.internal.listener.CaptureListener;
import com.minonix.video.internal.listener.ConsoleListener;
import com.minonix.video.internal.listener.StateListener;
import com.minonix.video.internal.listener.StateListener2;
import com.minonix.video.internal.live.LiveEngine;
import com.minonix.video.internal.live.model.call.CallMessage;
import com.minonix.video.internal.session.CallSession;
import com.minonix.video.util.Logger;

import java.lang.ref.WeakReference;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicBoolean;

import unnamed.AudioRecordWrapper;
import unnamed.PassiveCallController;

public class VideoCall {

	public static Logger sLogger = Logger.getLogger("VideoCall");

	private static AudioRecordCreatorAdapter mAudioRecordCreator = null;

	/**
	 * Progress values reported in order: 10 on console event 0, 30 on event 2 while idle, 40 on
	 * control event 103, and 90 on connect.
	 */
	private static final int[] PROGRESS_POINT = new int[] {
			10,
			30,
			40,
			90
	};

	private Context mContext;

	private VideoConfiguration mConf;

	private PassiveCallController mPasvCallController;
	private CallCallback mConsole;
	private LiveDelegate mVideoDelegate;
	private String mUserId;

	/**
	 * Held weakly, so the app must keep its own strong reference or events are silently dropped.
	 */
	private WeakReference<VideoEventCallback> mVideoEvent = new WeakReference<VideoEventCallback>(null);
	/**
	 * Every event callback is posted here, so the app receives events on this handler's thread.
	 */
	private Handler mEventHandler = null;

	private VideoCall(Context context) {
		mConf = new VideoConfiguration();
		mContext = context.getApplicationContext();
		// Despite the local variable's name, this is the constructing thread's looper, and the
		// main looper is used only when that thread has none.
		Looper mainLooper = Looper.myLooper();
		if (mainLooper != null) {
			mEventHandler = new Handler(mainLooper);
		} else {
			mEventHandler = new Handler(Looper.getMainLooper());
		}
	}

	/**
	 * Called once from openConnection, after mConf has its final value, because the engine reads
	 * mConf.getConf() here.
	 */
	private void connect(VideoAddress address, VideoCredential credential) {
		mUserId = credential.getUserId();

		mConsole = new CallCallback(mContext,
				address.getUrl(), credential.getUserId(), credential.getUserType(),
				credential.getToken(), credential.getBizType(), mConsoleListener);
		mVideoDelegate = new LiveEngine(mContext,
				mConsole, mConf.getConf());

		// Listeners are set before bind so that events raised while binding already reach this
		// class.
		mVideoDelegate.setStateListener(mVideoStateListener);
		mVideoDelegate.setRecordListener(mRecorderListener);
		mVideoDelegate.setCaptureListener(mImageCaptureListener);

		mVideoDelegate.bind(address, credential);

		// The passive call controller shares the same console, engine and handler, so its events
		// arrive on the same thread as the others.
		mPasvCallController = new PassiveCallController(mConsole, mVideoDelegate, mEventHandler);
	}

	public static VideoCall openConnection(Context context,
			VideoAddress address, VideoCredential credential) {
		return openConnection(new VideoConfiguration(), context, address, credential);
	}

	public static VideoCall openConnection(VideoConfiguration conf, Context context,
			VideoAddress address, VideoCredential credential) {
		// Rejects a null context, address or credential, and an empty url or user id, before any
		// object is built.
		if (context == null || address == null || TextUtils.isEmpty(address.getUrl()) ||
				credential == null || TextUtils.isEmpty(credential.getUserId())) {
			throw new IllegalArgumentException("openConnection failed.");
		}

		VideoCall call = new VideoCall(context);
		// A null conf keeps the default VideoConfiguration the constructor created.
		if (conf != null) {
			call.mConf = conf;
		}
		call.connect(address, credential);
		return call;
	}

	public void setDebug(boolean debug) {
		if (mVideoDelegate != null) {
			mVideoDelegate.setDebug(debug);
		}
	}

	/**
	 * Needs a connected instance; the console starts listening for this user before the engine
	 * does.
	 */
	public void listen() {
		mConsole.listen(mUserId);
		mVideoDelegate.listen();
	}

	public void call(VideoPeer peer) {
		// Calls to this instance's own user id are ignored; a null peer or peer id would throw
		// here.
		if (peer.getUserId().equals(mUserId)) {
			return;
		}

		sLogger.d("call : " + peer.getUserId());

		mVideoDelegate.call(peer);
	}

	public void callPassively(VideoPeer peer) {
		if (peer.getUserId().equals(mUserId)) {
			return;
		}

		sLogger.d("callPassively : " + peer.getUserId());

		mPasvCallController.call(peer);
	}

	public void answerPassiveCall(VideoPeer peer, boolean accept) {
		sLogger.d("answerPassiveCall : " + peer.getUserId());

		mPasvCallController.answer(peer, accept);
	}

	public void cancelPassiveCall() {
		sLogger.d("cancelPassiveCall.");

		mPasvCallController.cancel();
	}

	/**
	 * As with call, a check against one's own id does nothing.
	 */
	public void checkPassiveCall(VideoPeer peer) {
		if (peer.getUserId().equals(mUserId)) {
			return;
		}

		sLogger.d("checkPassiveCall " + peer.getUserId());

		mPasvCallController.check(peer);
	}

	public boolean isBusy() {
		return mVideoDelegate.isBusy();
	}

	public void setRemoteRenderer(ViewGroup rv) {
		mVideoDelegate.setRemoteRenderer(rv);
	}

	public void setRemoteRenderer(VideoRenderer renderer) {
		mVideoDelegate.setRemoteRenderer(renderer);
	}

	public void setVideoFrameProcessor(VideoFrameProcessor processor) {
		mVideoDelegate.setVideoFrameProcessor(processor);
	}

	public void setPermissionListener(PermissionListener listener) {
		mVideoDelegate.setPermissionListener(listener);
	}

	/**
	 * Unlike release, this sends bye and resets the engine but keeps the console and listeners, so
	 * the instance can be used again.
	 */
	public void hangUp() {
		sendBye();

		sLogger.d("hangUp");

		mVideoDelegate.reset();
	}

	public void release() {
		sLogger.d("release");

		// compareAndSet makes only the first caller run the teardown; later calls just log.
		if (mReleased.compareAndSet(false, true)) {
			sendBye();
			mVideoEvent.clear();
			mVideoDelegate.release();

			// Detaching the listener first stops console events from reaching this instance during
			// the delay before close.
			mConsole.setListener((ConsoleListener) null);

			// The close is posted to the main looper, not mEventHandler, with a 1000 ms delay.
			new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
				@Override
				public void run() {
					// close the console a second after release
					mConsole.close();
				}
			}, 1 * 1000);
		}
	}

	public void setMute(boolean mute) {
		mVideoDelegate.setMute(mute);
	}

	public boolean isMute() {
		return mVideoDelegate.isMute();
	}

	public void enterVideoMonitor() {
		sLogger.d("enterVideoMonitor");
		mVideoDelegate.enterVideoMonitor();
	}

	public void enterVideoCall() {
		sLogger.d("enterVideoCall");
		mVideoDelegate.enterVideoCall();
	}

	public void setLocalAudioEnable(boolean enable) {
		mVideoDelegate.setLocalAudioEnable(enable);
	}

	public boolean getLocalAudioEnable() {
		return mVideoDelegate.getLocalAudioEnable();
	}

	/**
	 * NOTE: mAudioRecordCreator is a static field and shared between all
	 * VideoCall instances.
	 */
	public static void setAudioRecordCreator(AudioRecordCreator creator) {
		// The adapter is installed as the global factory for every instance; null clears the
		// global factory.
		if (creator != null) {
			mAudioRecordCreator = new AudioRecordCreatorAdapter(creator);
			AudioRecordFactory.setGlobalFactory(mAudioRecordCreator);
		} else {
			AudioRecordFactory.setGlobalFactory(null);
		}
	}

	public void switchCamera() {
		mVideoDelegate.switchCamera();
	}

	public void startPreview() {
		mVideoDelegate.startPreview();
	}

	public void stopPreview() {
		mVideoDelegate.stopPreview();
	}

	public SurfaceView getPreviewView() {
		return mVideoDelegate.getPreviewView();
	}

	public SurfaceView getRemoteView(long key) {
		return mVideoDelegate.getRemoteView(key);
	}

	public void captureImage(String path) {
		mVideoDelegate.captureImage(path);
	}

	public boolean recordVideo(String path) {
		return mVideoDelegate.recordVideo(path);
	}

	public void stopRecord() {
		mVideoDelegate.stopRecord();
	}

	public void setVideoListener(VideoEventCallback video) {
		// The controller gets the same callback, so passive call events go to the same listener.
		mVideoEvent = new WeakReference<VideoEventCallback>(video);
		mPasvCallController.setVideoListener(video);
	}

	/**
	 * Returns the same static array that the progress events use.
	 */
	public int[] queryProgressPoint() {
		return PROGRESS_POINT;
	}

	private void sendBye() {
		mVideoDelegate.sendBye();
	}

	/**
	 * The callback is looked up when the runnable runs, so an event posted before release or
	 * before the app drops its callback may still be skipped.
	 */
	private void postEvent(final VideoEventType event, final int code, final String data) {
		mEventHandler.post(new Runnable() {
			@Override
			public void run() {
				VideoEventCallback cb = mVideoEvent.get();
				if (cb != null) {
					cb.onEvent(event, code, data);
				}
			}
		});
	}

	/**
	 * Blocks the calling thread until the callback has run on the handler thread; an interrupt
	 * ends the wait early and is swallowed.
	 */
	private void postEventAndWait(final VideoEventType event, final int code, final String data) {
		final CountDownLatch latch = new CountDownLatch(1);
		mEventHandler.post(new Runnable() {
			@Override
			public void run() {
				VideoEventCallback cb = mVideoEvent.get();
				if (cb != null) {
					cb.onEvent(event, code, data);
				}
				latch.countDown();
			}
		});
		try {
			latch.await();
		} catch (InterruptedException e) {}
	}

	/**
	 * Only the exact command "suicide" triggers release; any other string is ignored.
	 */
	private void handleCommand(String cmd) {
		if ("suicide".equals(cmd)) {
			release();
		}
	}

	private void postUserHangUp(final String peer) {
		mEventHandler.post(new Runnable() {
			@Override
			public void run() {
				VideoEventCallback cb = mVideoEvent.get();
				if (cb != null) {
					cb.onCallHungUp(peer);
				}
			}
		});
	}

	/**
	 * Engine state notifications mapped to app events.
	 */
	private StateListener2 mVideoStateListener = new StateListener2() {

		@Override
		public void onVideoInfo(int what) {
			// Only info value 3 is delivered synchronously, so the engine thread waits for the
			// app's callback before continuing.
			if (what == 3) {
				postEventAndWait(VideoEventType.EVENT_VIDEO_INFO, what, "");
			} else {
				postEvent(VideoEventType.EVENT_VIDEO_INFO, what, "");
			}
		}

		@Override
		public void onError(CallSession session, int error, String cause) {
			postEvent(VideoEventType.EVENT_VIDEO_ERROR, error, cause);
		}

		@Override
		public void onConnected(CallSession session) {
			// Connected is posted before progress 90, and the handler keeps that order.
			postEvent(VideoEventType.EVENT_VIDEO_CONNECTED, 0, "");
			postEvent(VideoEventType.EVENT_VIDEO_PROGRESS, PROGRESS_POINT[3], "");
		}

		@Override
		public void onClosed(CallSession session) {
			postEvent(VideoEventType.EVENT_VIDEO_CLOSE, 0, "");
		}

		// The three mode callbacks report EVENT_VIDEO_MODE with codes 2103, 2102 and 2101 and null
		// data.
		@Override
		public void onVideoSessionMode() {
			postEvent(VideoEventType.EVENT_VIDEO_MODE, 2103, null);
		}

		@Override
		public void onListenMode() {
			postEvent(VideoEventType.EVENT_VIDEO_MODE, 2102, null);
		}

		@Override
		public void onMonitorMode() {
			postEvent(VideoEventType.EVENT_VIDEO_MODE, 2101, null);
		}

		@Override
		public void onVideoRendering(final long key, final SurfaceView view) {
			mEventHandler.post(new Runnable() {
				@Override
				public void run() {
					VideoEventCallback cb = mVideoEvent.get();
					if (cb != null) {
						cb.onVideoRendering(key, view);
					}
				}
			});
		}

		@Override
		public void onVideoDismiss(final long key, final SurfaceView view) {
			mEventHandler.post(new Runnable() {
				@Override
				public void run() {
					VideoEventCallback cb = mVideoEvent.get();
					if (cb != null) {
						cb.onVideoDismiss(key, view);
					}
				}
			});
		}
	};

	/**
	 * Console notifications: evt values 0, 1, 2, 4 and 5 are handled and any other value is
	 * ignored.
	 */
	private ConsoleListener mConsoleListener = new ConsoleListener() {

		@Override
		public void onConsoleEvent(int evt, int cmd, String msg) {
			if (evt == 0) {
				postEvent(VideoEventType.EVENT_VIDEO_PROGRESS, PROGRESS_POINT[0], "");

			} else if (evt == 2) {

				if (mVideoDelegate == null ||
						(!mVideoDelegate.isCalling() && !mVideoDelegate.isAnswering())) {
					// report join progress only while no call is being made or answered
					postEvent(VideoEventType.EVENT_VIDEO_PROGRESS, PROGRESS_POINT[1], "");
				}

				if (mVideoDelegate != null) {
					// After a join, the engine also receives control event 112 even when the
					// progress report above was skipped.
					mVideoDelegate.onVideoControlEvent(112, null, null, null);
				}
			} else if (evt == 4) {
				// Console event 4 becomes video error code 10 with the console's message as the
				// cause.
				postEvent(VideoEventType.EVENT_VIDEO_ERROR, 10, msg);
			} else if (evt == 1) {
				if (mVideoDelegate != null) {
					mVideoDelegate.onVideoControlEvent(109, null, null, null);
				}
			} else if (evt == 5) {
				postEvent(VideoEventType.EVENT_VIDEO_KICKED, 0, "");
			}
		}

		@Override
		public void onVideoControlEvent(int type, Object msg, Object arg1, Object arg2) {

			sLogger.v("onVideoControlEvent " + type);

			// The message is cast to CallMessage for every type before the switch.
			final CallMessage session = (CallMessage) msg;
			switch (type) {
			case 110:
				// The command is handled before the event is forwarded, so after a "suicide"
				// release the engine still receives this event.
				if (arg1 instanceof String) {
					// 执行状态为suicide的情况
					handleCommand((String) arg1);
				}
				mVideoDelegate.onVideoControlEvent(type, session, arg1, arg2);
				break;
			case 105:
				// With no app callback registered, the incoming call is dropped with no reply and
				// is not forwarded.
				VideoEventCallback cb = mVideoEvent.get();
				if (cb == null) {
					return;
				}

				// Busy if the engine is placing a call or the passive controller is already
				// calling this same user; the caller then gets BUSY.
				boolean busy = mVideoDelegate.isCalling() || mPasvCallController.isCalling(session.getUserId());
				if (busy) {
					mConsole.respond(CallResponse.BUSY, session.getUserId(), "", "",
							session.getCallId());
					return;
				}

				// powerOn tells the app whether the engine is not already answering.
				boolean powerOn = !mVideoDelegate.isAnswering();
				CallResponse resp = cb.onCallIncoming(session.getUserId(), powerOn);

				// A null reply from the app is treated as a rejection.
				if (resp == null) {
					mConsole.respond(CallResponse.REJECT, session.getUserId(), "", "",
							session.getCallId());
					return;
				}

				sLogger.v("incoming call " + resp);

				// Only ACCEPT reaches the engine; any other response is sent back through the
				// console with the call id.
				if (resp == CallResponse.ACCEPT) {
					mVideoDelegate.onVideoControlEvent(type, session, arg1, arg2);
				} else {
					mConsole.respond(resp, session.getUserId(), "", "",
							session.getCallId());
				}
				break;
			// arg1 is unboxed as the error code and arg2 is the cause, then the event is
			// forwarded.
			case 104:
				postEvent(VideoEventType.EVENT_VIDEO_ERROR, (Integer) arg1,
						(String) arg2);
				mVideoDelegate.onVideoControlEvent(type, session, arg1, arg2);
				break;
			// The accept and 40 progress events are posted before the engine handles the event.
			case 103:
				postEvent(VideoEventType.EVENT_VIDEO_ACCEPT, 0, "");
				postEvent(VideoEventType.EVENT_VIDEO_PROGRESS, PROGRESS_POINT[2], "");
				mVideoDelegate.onVideoControlEvent(type, session, arg1, arg2);
				break;
			// These types go only to the passive controller and never reach the engine.
			case 115:
			case 116:
			case 117:
			case 118:
			case 119:
				// for passive call
				mPasvCallController.onControlEvent(type,
						(String)arg1, (String)arg2);
				break;
			// The app hears of the hang-up from arg1's peer, and the engine also receives the
			// event.
			case 120:
				// for passive call
				postUserHangUp((String)arg1);
				mVideoDelegate.onVideoControlEvent(type, session, arg1, arg2);
				break;
			default:
				mVideoDelegate.onVideoControlEvent(type, session, arg1, arg2);
				break;
			}
		}
	};

	/**
	 * Maps recorder states to recorder events; states other than 1 to 4 produce nothing.
	 */
	private StateListener mRecorderListener = new StateListener() {

		@Override
		public void onStateChanged(int state, int reason) {
			// With no callback registered, the state change is dropped before any event is posted.
			VideoEventCallback cb = mVideoEvent.get();
			if (cb == null) {
				return;
			}

			int error;
			switch (state) {
			// State 1 gives error 101 by default; for example reason 2 gives 102, reason 4 gives
			// 103, and any other reason keeps 101.
			case 1:
				error = 101;
				if (reason == 2) {
					error = 102;
				} else if (reason == 4) {
					error = 103;
				}
				postEvent(VideoEventType.EVENT_RECORDER_ERROR, error, "");
				break;
			case 2:
				postEvent(VideoEventType.EVENT_RECORDER_STARTED, 0, "");
				break;
			case 3:
				postEvent(VideoEventType.EVENT_RECORDER_STOPPED, 0, "");
				break;
			case 4:
				postEvent(VideoEventType.EVENT_RECORDER_ERROR, 104, "");
				break;
			}
		}

	};

    /**
     * Capture results map to code 1000 on success and 1001 on failure, passing the image path as
     * data.
     */
    private CaptureListener mImageCaptureListener = new CaptureListener() {
		@Override
		public void onCaptureResult(boolean result, String img) {
			postEvent(VideoEventType.EVENT_CAPTURE_RESULT, result ? 1000 : 1001, img);
		}
	};

	/**
	 * Bridges the public AudioRecordCreator to the voice engine's factory interface.
	 */
	static class AudioRecordCreatorAdapter implements
			com.minonix.live.player.voiceengine.AudioRecordCreator {
		private AudioRecordCreator creator;

		AudioRecordCreatorAdapter(AudioRecordCreator creator) {
			// The assert only runs when assertions are enabled; setAudioRecordCreator already
			// excludes null.
			assert (creator != null);
			this.creator = creator;
		}

		@Override
		public IAudioRecord createAudioRecord(Context context, int source,
				int sampleRateInHz, int channelConfig, int audioFormat,
				int bufferSizeInBytes) {
			// Each record from the app's creator is wrapped in AudioRecordWrapper before the voice
			// engine gets it.
			return new AudioRecordWrapper(creator.createAudioRecord(context,
					source, sampleRateInHz, channelConfig, audioFormat,
					bufferSizeInBytes));
		}

	}

	/**
	 * Guards release so its teardown runs once even if called from several threads or via the
	 * "suicide" command.
	 */
	private AtomicBoolean mReleased = new AtomicBoolean(false);
}

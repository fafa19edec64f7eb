/*
 * Declares the media layer of a call. It covers lifecycle (bind, reset, release), placing a call
 * and sending a bye, local and remote views, capture and recording, and audio switches. It also
 * has setters for the state, recorder and capture listeners and an entry point for signaling
 * control events.
 */
package com.minonix.video.media;

import android.view.SurfaceView;
import android.view.ViewGroup;

import com.minonix.video.internal.listener.CaptureListener;
import com.minonix.video.internal.listener.StateListener;
import com.minonix.video.internal.listener.StateListener2;

/**
 * 视频通话的媒体层接口。
 */
public interface VideoDelegate {
	public void release();

	/**
	 * Kept separate from release, which VideoClient calls only once during teardown; VideoClient
	 * calls reset after a hang-up and after ending a leftover session.
	 */
	public void reset();

	/**
	 * 切换摄像头
	 */
	public void switchCamera();

	/**
	 * 设置 视频渲染层;
	 * 
	 * @param render 远程视频的容器
	 */
	public void setRemoteRenderer(ViewGroup render);

	/**
	 * 获取本地视频预览控件
	 */
	public SurfaceView getPreviewView();

	/**
	 * 获取指定uid远程视频预览控件
	 */
	public SurfaceView getRemoteView(long uid);


	/**
	 * 设置媒体状态监听
	 */
	public void setStateListener(StateListener2 listener);

	/**
	 * 设置视频录制状态监听
	 */
	public void setRecordListener(StateListener listener);
	
	/**
	 * 设置抓拍状态监听
	 */
	public void setCaptureListener(CaptureListener lsn);

	/**
	 * 绑定地址和凭证
	 */
	void bind(VideoAddress addr, VideoCredential cred);

	/**
	 * 拨打视频电话
	 */
	public void call(VideoPeer peer);

	/**
	 * 抓拍
	 *
	 * @param destPath 保存抓拍文件路径
	 */
	public void captureImage(String destPath);

	/**
	 * 获取是否正在通话中
	 */
	boolean isBusy();

	/**
	 * 开始录制视频
	 */
	boolean recordVideo(String destPath);

	/**
	 * 结束录制
	 */
	void stopRecord();

	/**
	 * 设置是否静音
	 */
	void setMute(boolean enable);

	/**
	 * 是否已静音
	 */
	boolean isMute();

	/**
	 * 是否启用本地声音
	 */
	void setLocalAudioEnable(boolean enable);

	/**
	 * 是否启用了本地声音
	 */
	boolean getLocalAudioEnable();

	/**
	 * 发送挂断信号
	 */
	void sendBye();

	/**
	 * 处理信令层的控制事件
	 */
	void onVideoControlEvent(int action, Object session, Object arg0, Object arg1);
}

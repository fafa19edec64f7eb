/*
 * Stores call settings as named entries in a ValueCache. openConnection stores a configuration on
 * the client, and bind hands it to PeerClient through getConf. Each setter only writes keys, so
 * later calls overwrite earlier ones and nothing is checked here.
 */
package com.minonix.video.media;

import com.minonix.video.internal.cache.ValueCache;

/**
 * 视频通话配置。
 */
public class VideoConfiguration {
    public static final int CAMERA_FRONT = 0;
    public static final int CAMERA_BACK = 1;
    /**
     * Keys are plain strings shared with whatever reads the cache, so a renamed key would quietly
     * stop applying.
     */
    private ValueCache mConf = new ValueCache();

    public VideoConfiguration() {
    }

    /**
     * 设置画面旋转角
     */
    public void setOrientation(int degrees){
        mConf.put("orientation", degrees);
    }

    /**
     * 设置媒体音量大小
     */
    public void setVolumeScale(int percent){
        mConf.put("volumeScale", percent);
    }

    /**
     * 设置最大视频分辨率
     */
    public void setMaxVideoSize(int width, int height) {
        mConf.put("maxWidth", width);
        mConf.put("maxHeight", height);
    }

    /**
     * 设置视频帧率
     */
    public void setVideoFramerate(int capturefps) {
        mConf.put("maxFps", capturefps);
    }

    /**
     * 设置视频采集和编码格式，采集格式决定了发送端视频的画面尺寸和帧率
     */
    public void setVideoFormat(int width, int height, int capturefps,int scaleshift) {
        // This writes the same maxFps, maxWidth and maxHeight keys as setVideoFramerate and
        // setMaxVideoSize, so whichever runs last wins. For example, setMaxVideoSize(1280, 720)
        // followed by setVideoFormat(640, 480, 15, 1) leaves 640x480.
        mConf.put("maxFps", capturefps);
        mConf.put("maxWidth", width);
        mConf.put("maxHeight", height);
        mConf.put("videoScaleDivisor", scaleshift);
    }

    /**
     * 设置视频起始码率
     */
    public void setVideoBitrate(int kbps) {
        mConf.put("videoStartBitrate", kbps);
    }

    public void requestRemoteVideo(boolean enable) {
        mConf.put("requestRemoteVideo", enable);
    }

    public void requestLocalVideo(boolean enable) {
        mConf.put("requestLocalVideo", enable);
    }

    public void setAutoHwAec(boolean enable) {
        mConf.put("autoHwAec", enable);
    }

    /**
     * 设置是否启用硬编码能力
     */
    public void setVideoCodecHwAccelerationAvailable(boolean enable) {
        mConf.put("hwCodec", enable);
    }
    public void setHwEncoder(boolean enable){
        mConf.put("hwEncoder", enable);
    }
    public void setHwDecoder(boolean enable){
        mConf.put("hwDecoder", enable);
    }
    public void setScaleXY(boolean enable){
        mConf.put("scaleXY", enable);
    }

    /**
     * Package-private, so only classes in this package can read the settings.
     */
    ValueCache getConf() {
        return mConf;
    }
}

package com.minonix.video.internal.live.state;

import com.minonix.live.player.LiveClient;
import com.minonix.video.media.VideoFrameProcessor;

/**
 * Lets the app's VideoFrameProcessor work on captured frames: the engine passes each frame in and
 * gets the processed frame back through its sink.
 */
public class FrameProcessorAdapter implements LiveClient.FrameProcessor {
    private final VideoFrameProcessor processor;

    public FrameProcessorAdapter(VideoFrameProcessor processor) {
        this.processor = processor;
    }

    @Override
    public void setFrameSink(final LiveClient.FrameSink sink) {
        processor.setFrameReceiver(new VideoFrameProcessor.FrameReceiver() {
            @Override
            public void onFrameProcessed(byte[] data, int offset, int length) {
                sink.onFrame(data, offset, length);
            }
        });
    }

    @Override
    public void processFrame(byte[] frame, int length, int offset) {
        processor.processFrame(frame, length, offset);
    }
}

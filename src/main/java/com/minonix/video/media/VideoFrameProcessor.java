package com.minonix.video.media;

/**
 * Defines the VideoFrameProcessor interface which is used to intercept
 * frames from the video capture device.
 * The concrete implementation shall process the incoming video frame data
 * and hand the processed data to its frame receiver.
 *
 */

public interface VideoFrameProcessor {
    
    /**
     * Receives the processed video frames.
     *
     */
    public interface FrameReceiver {
        /**
         * Callback method to indicate a processed frame is ready for the
         * receiver
         * @param data processed frame, the content has been modified.
         * @param offset offset of the frame in data
         * @param length length of the frame
         */
        void onFrameProcessed(byte data[], int offset, int length);
    }
    
    /**
     * Processes an incoming frame.
     * @param inputFrame incoming video frame.
     */
    void processFrame(byte inputFrame[], int length, int offset);
    
    /**
     * Set the frame receiver for the processor.
     */
    void setFrameReceiver(FrameReceiver receiver);
}

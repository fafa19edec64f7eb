// Stand-in for WebRTC (org.webrtc, libjingle_peerconnection): the served library needs an
// Android-only native library, so it cannot run here. Writes the file it is given; with no media the file stays empty.
package org.webrtc;

import java.io.FileOutputStream;
import java.io.IOException;

public class FileRecorder {

    public interface FileRecoderListener {
        /** what: 1 init error, 2 started, 3 stopped, 4 output error. */
        void OnEvent(int what, int extra);
    }

    private FileRecoderListener listener;
    private FileOutputStream output;

    public void setListener(FileRecoderListener listener) {
        this.listener = listener;
    }

    public void startRecording(String path) {
        try {
            output = new FileOutputStream(path);
            notifyEvent(2);
        } catch (IOException e) {
            notifyEvent(1);
        }
    }

    public void stopRecording() {
        if (output == null) {
            return;
        }
        try {
            output.close();
            notifyEvent(3);
        } catch (IOException e) {
            notifyEvent(4);
        }
        output = null;
    }

    public void dispose() {
        stopRecording();
        listener = null;
    }

    private void notifyEvent(int what) {
        if (listener != null) {
            listener.OnEvent(what, 0);
        }
    }
}

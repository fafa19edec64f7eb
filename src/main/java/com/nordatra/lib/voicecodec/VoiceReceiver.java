/*
 * Listens on the microphone on a background thread and feeds 48 kHz mono 16-bit PCM into the
 * native decoder. Feeding stops when the decoder reports a positive status, the thread is
 * interrupted, or a read returns nothing. The decoded string is then stored and, unless the
 * session was stopped, posted to the callback on the main thread. The decoder functions are
 * static, so every instance shares them; startListen interrupts any running session, and the new
 * thread joins it before decoding. lock guards the thread, status and result fields read by the
 * public getters.
 */
package com.nordatra.lib.voicecodec;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Looper;

public class VoiceReceiver {
  public static final String TAG = "VoiceReceiver";
  private Thread listenThread;
  private Object lock = new Object();
  /**
   * 0 while a session is decoding; copied from decode_status, where a positive value ends the
   * session.
   */
  private int status;
  private String result;
  private Handler handler;
  private ResultCallback callback;

  public interface ResultCallback {
    void onResult(String result);
  }

  public VoiceReceiver(Context context, ResultCallback callback) {
    this.callback = callback;
    handler = new Handler(Looper.getMainLooper());
  }

  public boolean isListening() {
    synchronized (lock) {
      return (listenThread != null) && (status == 0);
    }
  }

  public void stopListen() {
    synchronized (lock) {
      if (listenThread != null) {
        // The worker checks the interrupt between reads and before posting, so a stopped session
        // normally ends after its current read and posts nothing.
        listenThread.interrupt();
      }
      listenThread = null;
    }
  }

  public void startListen() {
    synchronized (lock) {
      final Thread previous = listenThread;
      if (listenThread != null) {
        listenThread.interrupt();
        listenThread = null;
      }

      status = 0;

      listenThread = new Thread() {
        @Override
        public void run() {
          // The decoder is shared, so wait for the previous session to finish first.
          if (previous != null) {
            boolean interrupted = false;
            // If this thread is itself interrupted while waiting, it keeps joining until the
            // previous session is gone, then exits without decoding.
            while (previous.isAlive()) {
              try {
                previous.join();
              } catch (InterruptedException e) {
                interrupted = true;
              }
            }
            if (interrupted) {
              return;
            }
            synchronized (lock) {
              // The previous session may have written its own status after startListen reset it,
              // so status is reset again here.
              VoiceReceiver.this.status = 0;
            }
          }
          AudioRecord audioRecord = null;
          final String result;
          int sample_rate = 48000;
          int min_buffer_size =
              AudioRecord.getMinBufferSize(sample_rate, AudioFormat.CHANNEL_CONFIGURATION_MONO,
                                           AudioFormat.ENCODING_PCM_16BIT);
          // Twice the minimum size, used both for each read and as the recorder's internal buffer
          // size.
          byte[] buffer = new byte[min_buffer_size * 2];

          try {
            decode_init();
            audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC,
                                          sample_rate,
                                          AudioFormat.CHANNEL_CONFIGURATION_MONO,
                                          AudioFormat.ENCODING_PCM_16BIT,
                                          buffer.length);

            audioRecord.startRecording();

            while (!isInterrupted()) {
              int num = audioRecord.read(buffer, 0, buffer.length);
              if (num <= 0) {
                break;
              }
              decode_input(buffer, num);
              int status = decode_status();
              synchronized (lock) {
                VoiceReceiver.this.status = status;
              }
              if (status > 0) {
                break;
              }
            }
          } catch (Exception e) {
            decode_clean();
            return;
          } finally {
            // If the recorder throws, the thread returns after this block, so no result is read
            // and no callback is posted.
            if (audioRecord != null) {
              try {
                audioRecord.stop();
              } catch (Exception e) {
              }
              audioRecord.release();
            }
          }

          // Reached whenever the loop ends without an exception, so a result is requested after an
          // interrupt or an empty read as well.
          result = decode_result();
          synchronized (lock) {
            VoiceReceiver.this.result = result;
          }
          if (callback != null && !isInterrupted()) {
            handler.post(new Runnable() {
              @Override
              public void run() {
                callback.onResult(result);
              }
            });
          }
          // Cleanup runs after posting, whether or not a callback was posted.
          decode_clean();
        }
      };

      listenThread.start();
    }
  }

  public int getStatus() {
    synchronized (lock) {
      return status;
    }
  }

  public String getStringResult() {
    synchronized (lock) {
      return result;
    }
  }

  static {
    // The native methods below need this library, which loads when the class is first used.
    System.loadLibrary("devoice");
  }

  public static native int decode_init();

  public static native int decode_input(byte[] data, int data_size);

  public static native int decode_status();

  public static native String decode_result();

  public static native int decode_clean();
}

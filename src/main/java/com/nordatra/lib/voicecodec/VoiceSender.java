/*
 * Turns text into an audio file through CodingHelper.encode and the native encode_str, then plays
 * the file and reports the outcome on the main thread. sendText runs on a new thread and returns 0
 * at once. The sending flag lets only one send run at a time, and a call made during another send
 * is dropped without a callback. createWav writes a file without playback. Both store the
 * encoder's code in the static lastErrorCode, which every instance shares.
 */
package com.nordatra.lib.voicecodec;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.File;
import java.util.concurrent.atomic.AtomicBoolean;

public class VoiceSender {
  public static final String TAG = "VoiceSender";
  private Context appContext;
  private SenderCallback callback;
  private Handler handler;
  private AtomicBoolean sending = new AtomicBoolean(false);
  private String outputPath;

  public interface SenderCallback {
    void onSucceed();

    void onError(int code);
  }

  public VoiceSender(Context context, String outputPath, SenderCallback callback) {
    this.appContext = context.getApplicationContext();
    this.outputPath = outputPath;
    this.handler = new Handler(Looper.getMainLooper());
    this.callback = callback;
  }

  public int sendText(final String text) {
    new Thread(new Runnable() {
      @Override
      public void run() {
        // The flag is checked inside the worker, so the caller cannot tell a dropped send from an
        // accepted one.
        if (!sending.compareAndSet(false, true)) {
          return;
        }
        try {
          writeAndPlayVoice(text);
        } finally {
          sending.set(false);
        }
      }

      private void writeAndPlayVoice(String text) {
        // Stays -1 unless encoding and playback both complete, so any exception is reported as
        // error -1.
        int resultCode = -1;
        try {
          File outputFile = new File(outputPath);
          // The file is recreated empty before the native encoder writes to it.
          if (outputFile.exists()) {
            outputFile.delete();
          }
          outputFile.createNewFile();
          String path = outputFile.getAbsolutePath();
          int code = encode_str(CodingHelper.encode(text), path);
          lastErrorCode = code;
          if (code == 0) {
            MediaPlayer player = startPlayback(path);
            long duration = player.getDuration();
            try {
              // Blocks this worker for the clip's length in milliseconds, so the player is not
              // released while the clip is still playing.
              Thread.sleep(duration);
            } catch (InterruptedException e) {
              e.printStackTrace();
            }
            if (player != null) {
              player.stop();
              player.release();
              resultCode = 0;
            }
          } else {
            resultCode = code;
            Log.d(TAG, "Failed to create voice file, errorCode is " + code);
          }
        } catch (Exception e) {
          e.printStackTrace();
        } finally {
          // The result is kept per call, so a call that throws or fails to play reports an error
          // rather than the latest encode_str result from any sender.
          final int errorCode = resultCode;
          if (callback != null) {
            handler.post(new Runnable() {
              @Override
              public void run() {
                // 0 maps to onSucceed; every other code, including 101, goes to onError with that
                // code.
                switch (errorCode) {
                  case 0:
                    callback.onSucceed();
                    break;
                  case 101:
                    callback.onError(101);
                    break;
                  default:
                    callback.onError(errorCode);
                }
              }
            });
          }
        }
      }
    }).start();

    return 0;
  }

  /**
   * Returns a started player, or null after releasing the player if any setup step throws.
   */
  private MediaPlayer startPlayback(String voicePath) {
    MediaPlayer player = null;
    try {
      player = new MediaPlayer();
      player.setDataSource(voicePath);
      player.setLooping(false);
      player.prepare();
      player.start();
    } catch (Exception e) {
      if (player != null) {
        player.stop();
        player.release();
        player = null;
      }
    }
    return player;
  }

  public static boolean createWav(String desc, String outputPath) {
    String str = CodingHelper.encode(desc);
    // Runs on the calling thread and plays nothing.
    lastErrorCode = encode_str(str, outputPath);
    return (lastErrorCode == 0);
  }

  private static int lastErrorCode;

  public static int getErrorCode() {
    return lastErrorCode;
  }

  static {
    System.loadLibrary("envoice");
  }

  static native int encode_str(String str, String forWrite);
}

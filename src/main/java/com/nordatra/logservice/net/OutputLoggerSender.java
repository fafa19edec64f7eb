/*
 * In debug builds, posts a message whose handler runs an adb command forwarding local TCP port
 * 22222 to 28888, but only when the phone_connected system setting is 1, draining the command's
 * output through two StreamGobbler threads. send writes a string to outputStream on a new thread
 * and returns at once when no stream is set.
 */
package com.nordatra.logservice.net;

import android.os.Handler;
import android.os.Message;
import android.provider.Settings;

import com.nordatra.logservice.DebugConstants;
import com.nordatra.logservice.Log4jApplication;

import java.io.OutputStream;
import java.net.Socket;

public class OutputLoggerSender {
	Socket socket=null;
	OutputStream outputStream;
	Process process;
	StreamGobbler errorGobbler;
	StreamGobbler outputGobbler;
	
	public OutputLoggerSender(){
		if (!DebugConstants.DEBUG) {
			return;
		}
		
		// Field initializers run before the constructor body, so handler already exists here; the
		// forward runs later from the message queue.
		handler.sendEmptyMessage(0);
	}
	Handler handler =new Handler(){
		@Override
		public void handleMessage(Message msg) {
			
			startAdbForward();
			
		}
	};
	
	private void startAdbForward(){
		try {
			// 判断手机是否连接
			int isConnected = Settings.System.getInt(
					Log4jApplication.mLogApp.getContentResolver(),
					"phone_connected");
			// Any value other than 1 skips the forward; a missing setting throws and is caught
			// below.
			if (1 != isConnected) {
				return;
			}
			process =Runtime.getRuntime().exec("adb forward tcp:22222 tcp:28888");
			// Both output pipes are drained on their own threads so the child process cannot stall
			// on a full pipe before waitFor returns.
			errorGobbler = new StreamGobbler(process.getErrorStream(), "ERROR");
			errorGobbler.start();
			outputGobbler = new StreamGobbler(process.getInputStream(), "STDOUT");
			outputGobbler.start();
			
			 int exitVal = process.waitFor();
			 System.out.println("exitVal=" + exitVal);
			 
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private void closeStreams() {
		try {
			if (outputStream != null) {
				outputStream.close();
				outputStream = null;
			}
			if (socket != null) {
				socket.close();
				socket = null;
			} 
		} catch (Exception e) {
		}
	}
	
	public void send(final String msg) {
		try {
			if (!DebugConstants.DEBUG) {
				return;
			}
			if (outputStream==null) {
				return;
			}

			// 在线程中写出
			new Thread(){
				public void run() {
					try {
						outputStream.write(msg.getBytes());
						outputStream.flush();
					} catch (Exception e) {
						e.printStackTrace();
						// A failed write closes and nulls the stream and socket, so later send
						// calls return at the null check.
						closeStreams();
					}
				};
			}.start();
			
			
		} catch (Exception e) {
			e.printStackTrace();
			closeStreams();
		}

	}
	

}

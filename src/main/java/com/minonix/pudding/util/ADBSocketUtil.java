/*
 * Runs a TCP server on port 28459 in a background thread and keeps the most recently accepted
 * client in the static socket. send writes one CRLF-terminated line to that client. All state is
 * static, so every caller shares one server and one client. Starting always stops the previous
 * server first. Stopping clears listening and closes both sockets, so a blocked accept throws and
 * ends the thread.
 */
package com.minonix.pudding.util;

import android.text.TextUtils;

import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;

public class ADBSocketUtil {
    public static final String TAG = ADBSocketUtil.class.getSimpleName();
    private static ServerSocket serverSocket;
    private static Socket socket;
    private static volatile ServerThread serverThread;
    private static volatile boolean listening = false;

    public static void startServerSocket() {
        try {
            MLog.logd(TAG, "startServerSocket");
            // The old ServerSocket is closed before the new thread opens its own on the same port.
            stopServerSocket();
            serverThread = new ServerThread();
            serverThread.start();
        } catch (Exception e) {
            e.printStackTrace();
            MLog.loge(TAG, e);
        }
    }

    public static void stopServerSocket() {
        try {
            MLog.logd(TAG, "stopServerSocket");
            listening = false;
            if (serverThread != null) {
                // Interrupting alone does not unblock ServerSocket.accept; closing the server
                // socket below is what ends it.
                serverThread.interrupt();
            }
            if (socket != null) {
                socket.close();
            }
            if (serverSocket != null) {
                serverSocket.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
            MLog.loge(TAG, e);
        }
    }

    public static boolean isPudingConnectedByAdb() {
        // This is true only when a client is connected and the probe line was written without an
        // exception; no reply is read.
        return send("isPudingConnectedByAdb");
    }

    public static boolean send(String content) {
        try {
            if (socket == null) {
                MLog.logd(TAG, "mSocket is null");
                return false;
            }
            if (TextUtils.isEmpty(content)) {
                MLog.logd(TAG, "content is null");
                return false;
            }
            // For example, "isPudingConnectedByAdb" goes out as "isPudingConnectedByAdb\r\n",
            // encoded with the platform default charset.
            content += "\r\n";
            OutputStream outputStream = socket.getOutputStream();
            outputStream.write(content.getBytes());
            outputStream.flush();
            MLog.logd(TAG, "adb send success");
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            MLog.loge(TAG, e);
            return false;
        }
    }

    static class ServerThread extends Thread {
        @Override
        public void run() {
            MLog.logd(TAG, "ServerThread run");
            listening = true;
            try {
                // If the fixed port cannot be bound, the exception goes to the catch below and the
                // thread ends.
                serverSocket = new ServerSocket(28459);
                while (listening) {
                    // Each new connection replaces socket; the previous client is closed here.
                    Socket accepted = serverSocket.accept();
                    Socket previous = socket;
                    socket = accepted;
                    if (previous != null) {
                        try {
                            previous.close();
                        } catch (Exception closeException) {
                            MLog.loge(TAG, closeException);
                        }
                    }
                    MLog.logd(TAG, "mServerSocket.accept()");
                }
            } catch (Exception e) {
                e.printStackTrace();
                MLog.loge(TAG, e + "set Appconfig.masterId=null");
                // Only the current server thread clears the flag, so an older thread that dies
                // after a restart does not stop the newer one's loop.
                if (serverThread == this) {
                    listening = false;
                }
            }
        }
    }

}

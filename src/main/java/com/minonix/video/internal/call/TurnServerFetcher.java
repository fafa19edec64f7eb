/*
 * Derives an HTTP(S) address for TURN credentials from a websocket signaling address once, in the
 * constructor, and reuses it for every fetch. fetchIceServers makes a blocking GET with 5-second
 * connect and read timeouts, reads the whole body as one string and parses a JSON object holding
 * username, password and a uris array. Each URI becomes its own ICE server entry that shares the
 * one username and password, and every exception is logged and swallowed inside the method.
 */
package com.minonix.video.internal.call;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.LinkedList;
import java.util.List;
import java.util.Scanner;

import org.json.JSONArray;
import org.json.JSONObject;
import org.webrtc.PeerConnection;

public class TurnServerFetcher {

  public static final String TAG = "TurnServer";

  private final Context appContext;
  private String url;

  public TurnServerFetcher(Context context, String server) {
    appContext = context.getApplicationContext();

    url = buildTurnUrl(server);
  }

  private String buildTurnUrl(String server) {
    String turnServerUrl = "";

    if (!TextUtils.isEmpty(server)) {
      if (server.startsWith("wss")) {
        turnServerUrl = server.replace("wss", "https");
      } else if (server.startsWith("ws")) {
        turnServerUrl = server.replaceFirst("ws", "http");
      }

      // This removes every remaining "ws" path segment, e.g. "https://host/ws" gives
      // "https://host/"; "ws" inside a host name or another segment stays.
      turnServerUrl = turnServerUrl.replaceAll("/ws(?=/|$)", "/") + "turn?" +
          "username=androidwebrtc" + "&" +
          "key=YOUR_TURN_KEY";
    }

    return turnServerUrl;
  }

  // Requests TURN credentials from the server and returns them as ICE servers;
  // the list is empty when the request or parsing fails.
  public List<PeerConnection.IceServer> fetchIceServers() {
    LinkedList<PeerConnection.IceServer> turnServers = new LinkedList<PeerConnection.IceServer>();
    try {
      Log.d(TAG, "Request TURN from: " + url);

      HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
      String response;
      try {
        connection.setConnectTimeout(5000);
        connection.setReadTimeout(5000);
        // Reading the response code is what sends the request; the IOException thrown here is
        // caught by the outer catch, so a non-200 reply ends in a log line and no parsing.
        if (connection.getResponseCode() != 200) {
          throw new IOException("Non-200 response when requesting TURN server from " + url + " : " +
              connection.getHeaderField(null));
        }
        InputStream responseStream = connection.getInputStream();
        try {
          response = readStream(responseStream);
        } finally {
          responseStream.close();
        }
      } finally {
        // Disconnecting in a finally block releases the connection even when a timeout or error
        // status interrupts the read.
        connection.disconnect();
      }

      Log.d(TAG, "TURN response length: " + response.length());
      JSONObject json = new JSONObject(response);
      String username = json.getString("username");
      String password = json.getString("password");
      JSONArray turnArray = json.getJSONArray("uris");

      for (int i = 0; i < turnArray.length(); i++) {
        String uri = turnArray.getString(i);
        turnServers.add(new PeerConnection.IceServer(uri, username, password));
      }
    } catch (Exception e) {
      Log.e(TAG, "Failed to fetch TURN servers from " + url, e);
    }

    return turnServers;
  }

  private static String readStream(InputStream response) {
    // The "\\A" delimiter matches only the start of input, so the single token is the whole
    // stream; an empty body gives "", which JSONObject then rejects into the outer catch.
    Scanner s = new Scanner(response).useDelimiter("\\A");
    return s.hasNext() ? s.next() : "";
  }
}

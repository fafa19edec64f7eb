/*
 * Collects metrics for one call and sends them as a JSON string to a CallReportListener. Event
 * methods (onCallStart or onIncoming, onAccept, onReject, onConnected, markHangUp) record
 * wall-clock timestamps and take a fresh network type reading. Counters and setters fill in
 * buffering, reconnects, MTU and the type of each connection. report serializes everything, but
 * only once a call start or an incoming call has been recorded.
 */
package com.minonix.video.internal.report;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;

import com.minonix.video.internal.net.NetworkUtil2;

import org.json.JSONObject;

public class CallReport {
    public static final String SDK_TYPE_LIVE = "live";
    public static final String SDK_TYPE_WEBRTC = "webrtc";
    /**
     * -1 means no buffering has been counted yet, which the report can tell apart from zero.
     */
    private int bufferingTimes;
    private int mtu;
    private String caller;
    private String callee;

    // state
    private long callTime;
    /**
     * Every timestamp is in epoch milliseconds, and 0 means the event has not happened.
     */
    private long incomingTime;
    private long acceptTime;
    private long connectedTime;
    private long rejectTime;

    private int reconnTimes;

    private String error;

    private String network;

    private String netState;
    private Context appContext;

    private String pkgVer;
    private String pkgName;

    private String sdkType;

    /**
     * Keys are nativeId in decimal, and the only value ever stored is "p2p".
     */
    private JSONObject connType;

    public CallReport(Context context, String type) {
        bufferingTimes = -1;
        mtu = -1;
        callTime = 0;
        incomingTime = 0;
        acceptTime = 0;
        rejectTime = 0;
        reconnTimes = 0;
        error = "";
        netState = "";
        connType = new JSONObject();

        connectedTime = 0;

        // Only the application context is kept for the later network lookups.
        appContext = context.getApplicationContext();

        // If getPackageInfo throws, pkgVer stays "0", but pkgName has already been set.
        pkgVer = "0";
        try {
            pkgName = appContext.getPackageName();
            PackageInfo info  = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            pkgVer = new Integer(info.versionCode).toString();
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        sdkType = type;
    }

    public void incrementBuffering() {
        // The first call lifts -1 to 0 before incrementing, so one buffering event reports 1.
        if (bufferingTimes < 0) {
            bufferingTimes = 0;
        }
        bufferingTimes++;
    }

    public void onIncoming(String caller, String callee) {
        // Only the first incoming event counts. Later calls leave caller, callee, time and network
        // unchanged.
        if (incomingTime == 0) {
            this.caller = caller;
            this.callee = callee;

            incomingTime = System.currentTimeMillis();
            NetworkUtil2.NetworkType type = NetworkUtil2.getNetworkType(appContext);
            // An unknown network type keeps the earlier value, which is null if none was ever
            // read.
            if (type != null) {
                this.network = type.name();
            }
        }
    }

    public void onReconnect() {
        reconnTimes++;
    }

    public void setMtu(int mtu) {
        this.mtu = mtu;
    }

    /**
     * Unlike onIncoming, each call overwrites the parties and the start time.
     */
    public void onCallStart(String caller, String callee) {
        this.caller = caller;
        this.callee = callee;

        callTime = System.currentTimeMillis();
        NetworkUtil2.NetworkType type = NetworkUtil2.getNetworkType(appContext);
        if (type != null) {
            this.network = type.name();
        }
    }

    public void setConnType(long nativeId, ConnType connType) {
        // A null type or a zero id leaves the map unchanged.
        if (connType == null || nativeId == 0) {
            return;
        }

        String id = String.valueOf(nativeId);
        // Example: setConnType(42, P2P) stores "42":"p2p", and a later setConnType(42, RELAY)
        // removes that entry.
        if (ConnType.RELAY.equals(connType)) {
            if (this.connType.has(id)) {
                this.connType.remove(id);
            }
        } else if (ConnType.P2P.equals(connType)) {
            try {
                this.connType.put(id, connType.name().toLowerCase());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void onAccept() {
        acceptTime = System.currentTimeMillis();

        NetworkUtil2.NetworkType type = NetworkUtil2.getNetworkType(appContext);
        if (type != null) {
            this.network = type.name();
        }
    }

    public void onReject(String error) {
        this.error = error;
        rejectTime = System.currentTimeMillis();
        NetworkUtil2.NetworkType type = NetworkUtil2.getNetworkType(appContext);
        if (type != null) {
            this.network = type.name();
        }
    }

    public void setError(String error) {
        this.error = error;
    }

    public void onConnected() {
        connectedTime = System.currentTimeMillis();
    }

    public void markHangUp() {
        // A hang-up before any connection, with no error recorded, is reported with error "bye".
        // After onConnected the error field is left as it is.
        if (connectedTime <= 0 && TextUtils.isEmpty(this.error)) {
            this.error = "bye";
        }
    }

    public void setNetState(String netState) {
        this.netState = netState;
    }


    public void report(CallReportListener listener) {
        // If neither callTime nor incomingTime was set, nothing is built and the listener is not
        // called.
        if (callTime > 0 || incomingTime > 0) {
            JSONObject json = new JSONObject();
            try {
                json.put("callTime", this.callTime);
                json.put("incomingTime", this.incomingTime);
                json.put("acceptTime", this.acceptTime);
                json.put("connectedTime", this.connectedTime);
                json.put("rejectTime", this.rejectTime);
                json.put("bufferingTimes", this.bufferingTimes);
                json.put("caller", this.caller);
                json.put("callee", this.callee);
                json.put("error", this.error);
                json.put("network", this.network);
                // endTime is the moment report runs, not when the call ended.
                json.put("endTime", System.currentTimeMillis());

                json.put("os", "ANDROID");
                json.put("model", Build.MODEL);
                json.put("device", Build.DEVICE);
                json.put("sdkVer", "1.2.0");
                json.put("sdkType", sdkType);

                json.put("pkgName", this.pkgName);
                json.put("pkgVer", this.pkgVer);

                // Sent as a string holding JSON, e.g. "{\"42\":\"p2p\"}", not as a nested object.
                json.put("connType", this.connType.toString());

                json.put("mtu", this.mtu);

                json.put("netst", this.netState);

                json.put("reconnTimes", this.reconnTimes);

                listener.onReport(json.toString());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Only P2P adds an entry to the connection map. RELAY removes the id's entry.
     */
    public enum ConnType {
        RELAY,
        P2P,
    }
}

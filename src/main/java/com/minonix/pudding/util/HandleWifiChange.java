package com.minonix.pudding.util;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.text.format.Formatter;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.minonix.pudding.model.WifiChangeReq;
import com.minonix.pudding.model.data.JuanRspData;
import com.minonix.pudding.model.data.Wifi;
import com.minonix.pudding.network.api.ApiHelper;
import com.minonix.pudding.task.OnTaskExecuteListener;
import com.minonix.pudding.task.SearchMasterForConfigWifiTask;

import java.util.ArrayList;
import java.util.List;

/**
 * Scans nearby Wi-Fi through SearchMasterForConfigWifiTask and reports the current connection to
 * the server.
 */
public class HandleWifiChange {

    private List<ScanResult> scanResults;

    private Context context;

    private WifiController wifiController;

    public HandleWifiChange(Context context) {
        this.context = context;
        wifiController = new WifiController(context);
    }

    public void updateWifi() {
        searchWifi();
    }

    private void searchWifi() {
        SearchMasterForConfigWifiTask task = new SearchMasterForConfigWifiTask(context, new
                OnTaskExecuteListener() {

            @Override
            public void onPreExecute() {
                super.onPreExecute();
            }

            @Override
            public void onSucceed(Object result) {
                super.onSucceed(result);
                List<ScanResult> nearbyWifis = (List<ScanResult>) result;
                // With no scan results, nothing is uploaded.
                if (nearbyWifis == null || nearbyWifis.isEmpty()) {
                    return;
                }
                // Keeps the first result for each SSID, in scan order. The SSID list is per scan.
                // scanResults is a field that is never cleared, though, so later scans add to what
                // earlier ones stored.
                List<String> ssids = new ArrayList<>();
                for (ScanResult scanResult : nearbyWifis) {
                    String ssid = scanResult.SSID;
                    if (!ssids.contains(ssid)) {
                        ssids.add(ssid);
                        if (scanResults == null) {
                            scanResults = new ArrayList<>();
                        }
                        scanResults.add(scanResult);
                    }
                }


                WifiInfo currWifiInfo = wifiController.getCurrWifiInfo();

                uploadWifiList(currWifiInfo, scanResults);
            }

            @Override
            public void onFailed(Throwable e) {
                super.onFailed(e);
                MLog.loge("HandleWifiChange", e);
            }
        });

        TaskUtils.execute(task, new Boolean[]{false});
    }


    private void uploadWifiList(WifiInfo currWifiInfo, List<ScanResult> results) {
        WifiChangeReq wifiChangeReq = new WifiChangeReq();
        Wifi current = new Wifi();
        // Without current connection info, an empty Wifi object is sent.
        if (currWifiInfo != null) {
            current.setMac(currWifiInfo.getBSSID());
            // WifiInfo.getSSID() wraps UTF-8 names in double quotes, and these are stripped here.
            current.setSsid(currWifiInfo.getSSID().replaceAll("\"", ""));
            current.setSignal(currWifiInfo.getRssi());
            current.setIp(Formatter.formatIpAddress(currWifiInfo.getIpAddress()));
        }
        wifiChangeReq.setCurrent(current);
        List<Wifi> strength = new ArrayList<>();
        wifiChangeReq.setNearby(strength);
        try {
            ApiHelper.getInstance().wifiChange(wifiChangeReq, "HandleWifiChange", new Response
                    .Listener<JuanRspData>() {

                @Override
                public void onResponse(JuanRspData response) {
                    uploadSucceed(response);
                }

                private void uploadSucceed(JuanRspData response) {
                    MLog.logd("HandleWifiChange", "uplode wifi list success");
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    MLog.logd("HandleWifiChange", "uplode wifi list fail");
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}

package com.minonix.pudding.task;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;

import com.minonix.pudding.GlobalApplication;
import com.minonix.pudding.util.WifiController;

import java.util.ArrayList;
import java.util.List;

/**
 * 查找AP热点
 */
public class SearchMasterForConfigWifiTask extends CommonTask {
    /**
     * Static, so it is shared by every instance; each run replaces it.
     */
    private static WifiController wifiController = null;
    private WifiScanReceiver scanReceiver = null;
    private Context context = null;
    /**
     * Monitor that hands the scan-results broadcast over to the waiting background thread. One per
     * task: a string literal would be the same object in every task, and one scan's notify could
     * wake another task's wait.
     */
    private final Object LOCK = new Object();
    /**
     * Set under LOCK when the scan-results broadcast arrives, so one that comes before the wait is
     * not missed.
     */
    private volatile boolean scanResultsReceived = false;

    /**
     * Constructor.
     * @param listener
     *            OnTaskExecuteListener
     */
    public SearchMasterForConfigWifiTask(OnTaskExecuteListener listener) {
        super(listener);
    }

    /**
     * Constructor.
     * @param ctx
     *            Context
     * @param listener
     *            OnTaskExecuteListener
     */
    public SearchMasterForConfigWifiTask(Context ctx, OnTaskExecuteListener listener) {
        super(listener);
        context = ctx;
    }

    @Override
    protected Boolean doInBackground(Object... params) {
        boolean result = false;
        List<ScanResult> wifiResultList = new ArrayList<ScanResult>();
        try {
            try {
                // The receiver is registered before startScan so that an early broadcast still
                // reaches it.
                scanResultsReceived = false;
                registerScanReceiver();
                wifiController = new WifiController(this.context);
                // 关闭之前连接过的的热点
                wifiController.closeWifiAp();

                // 记录当前网卡状态，然后打开网卡开始扫描
                int currentNetState = wifiController.checkNetCardState();
                wifiController.openNetCard();
                wifiController.startScan();
                // 等待扫描结果广播，最多60秒
                synchronized (LOCK) {
                    // Wakes on the broadcast's notify or after 60 s, and the list is read either
                    // way. A broadcast that came before this point is recorded by the flag, so
                    // no wait is needed then.
                    if (!scanResultsReceived) {
                        LOCK.wait(1000 * 60);
                    }
                }
                List<ScanResult> wifiList = wifiController.getWifiList();
                if (wifiList != null && !wifiList.isEmpty()) {
                    // 扫描到的所有热点列表
                    for (int i = 0; i < wifiList.size(); i++) {
                        ScanResult scanResult = wifiList.get(i);
                        // Skips entries already added.
                        if (!wifiResultList.contains(scanResult)) {
                            wifiResultList.add(scanResult);
                        }
                    }
                }
                // 如果原来网卡处于关闭中或已关闭状态，扫描后重新关闭
                if (currentNetState == 0 || currentNetState == 1) {
                    wifiController.closeNetCard();
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                unregisterScanReceiver();
            }
            if (wifiResultList != null && !wifiResultList.isEmpty()) {
                result = true;
                object = wifiResultList;
            }
        } catch (Exception e) {
            e.printStackTrace();
            excption = e;
        }
        return result;
    }

    private void unregisterScanReceiver() {
        try {
            if (scanReceiver != null) {
                GlobalApplication.mApp.unregisterReceiver(scanReceiver);
            }
        } catch (Exception e) {
        }
        scanReceiver = null;
    }

    private void registerScanReceiver() {
        try {
            // Unregistering first keeps repeated calls from leaving more than one receiver
            // registered.
            unregisterScanReceiver();
            if (scanReceiver == null) {
                scanReceiver = new WifiScanReceiver();
            }
            GlobalApplication.mApp.registerReceiver(scanReceiver, new IntentFilter(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * WifiScanReceiver扫描热点监听器
     */
    class WifiScanReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                // Only the first scan-results broadcast is used: it wakes the worker and then the
                // receiver unregisters itself.
                if (intent.getAction().equals(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION)) {
                    synchronized (LOCK) {
                        scanResultsReceived = true;
                        LOCK.notify();
                    }
                    unregisterScanReceiver();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }
}

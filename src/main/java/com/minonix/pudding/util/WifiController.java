/*
 * Wraps Android's WifiManager to switch the radio, scan, list and join saved networks, and turn
 * the hotspot off through reflection. Connection details come from a cached WifiInfo snapshot. The
 * constructor takes it only when Wi-Fi is on, connect() refreshes it and disconnectWifi() clears
 * it. While it is absent, the getters return 0, "NULL" or null. creatWifiLock must run before the
 * lock methods. Joining by SSID resolves a saved network id through getLastConfigWifiId and then
 * enables it.
 */
package com.minonix.pudding.util;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.text.TextUtils;

import java.lang.reflect.Method;
import java.util.List;

/**
 * WiFi管理类
 */
public class WifiController
{
    private static final String logTag = WifiController.class.getSimpleName();
    private WifiManager wifiManager;
    /**
     * Holds the last scan list fetched; each call to getWifiList overwrites it.
     */
    private List<ScanResult> scanResults;
    /**
     * Holds the last saved-network list fetched by getConfiguration or connectConfiguration.
     */
    private List<WifiConfiguration> configurations;
    /**
     * Snapshot read by every connection getter below; it is not refreshed automatically when the
     * connection changes.
     */
    private WifiInfo wifiInfo ;
    /**
     * Stays null until creatWifiLock runs, and acquireWifiLock and releaseWifiLock dereference it
     * directly.
     */
    WifiManager.WifiLock wifiLock;
    
    /**
     * 构造方法
     */
    public WifiController(Context context)
    {
        wifiManager = (WifiManager)context.getSystemService(Context.WIFI_SERVICE);
        // When Wi-Fi is off here, wifiInfo stays null until connect() is called.
        if (wifiManager.isWifiEnabled()) {
            wifiInfo = wifiManager.getConnectionInfo();
        }
    } 
    
    /**
     * 打开WiFi
     * 
     */
    public void openNetCard() {
        if (!wifiManager.isWifiEnabled()) {
            wifiManager.setWifiEnabled(true); 
        }
    } 
    
    /**
     * 关闭WiFi
     */
    public void closeNetCard() {
        if (wifiManager.isWifiEnabled()) {
            wifiManager.setWifiEnabled(false); 
        }
    } 
    
    /**
     * 判断WiFi是否开启
     */
    public boolean isWifiEnabled() {
        return wifiManager.isWifiEnabled() ;
    }
    
    /**
     * 获取WiFi状态
     */
    public int checkNetCardState() {
        return wifiManager.getWifiState() ;
    } 
    
    /**
     * 开启WiFi扫描
     */
    public void startScan() {
        wifiManager.startScan();
    }
    
    /**
     * 关闭WifiAp
     */
    public boolean closeWifiAp() {
        if (isWifiApEnabled()) {  
            try {  
                // The current hotspot configuration is read and passed back to setWifiApEnabled
                // with false, so the hotspot is switched off while keeping its settings.
                Method getWifiApConfiguration = wifiManager.getClass()  
                        .getMethod("getWifiApConfiguration");  
                getWifiApConfiguration.setAccessible(true);  
                WifiConfiguration config = (WifiConfiguration) getWifiApConfiguration  
                        .invoke(wifiManager);  
                Method setWifiApEnabled = wifiManager.getClass()  
                        .getMethod("setWifiApEnabled", WifiConfiguration.class,  
                                boolean.class);  
                boolean retValue = (Boolean) setWifiApEnabled.invoke(  
                        wifiManager, config, false);
                return retValue;
            } catch (Exception e) {  
            	e.printStackTrace();
            	return false;
            }  
        }else{
        	return false;
        }
       
    }
    
    /**
     * 判断是否打开了热点
     */
	public boolean isWifiApEnabled() {
		try {
			// The method is looked up by name at runtime. If it is absent or throws, the trace is
			// printed and false is returned, so false can also mean the state is unknown.
			Method method = wifiManager.getClass().getMethod("isWifiApEnabled");
			method.setAccessible(true);
			return (Boolean) method.invoke(wifiManager);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return false;
	}
    
    /**
     * 得到网络列表
     */
    public List<ScanResult> getWifiList() {
        scanResults = wifiManager.getScanResults();
        return scanResults ;
    }  
    
    /**
     * 计算wifi强度等级
     */
    public int calculateSignalLevel(int rssi,  int numLevels){
    	 // Maps an RSSI to a level from 0 to numLevels-1; with numLevels 5, the result runs from 0
    	 // for the weakest signal to 4 for the strongest.
    	 return WifiManager.calculateSignalLevel(rssi, numLevels) ;
    }
   
    
    /**
     * 连接
     */
    public void connect() {
       // Only reads the current connection into the snapshot; no connection attempt is started.
       wifiInfo  = wifiManager.getConnectionInfo();
    } 
    
    /**
     * 获得当前WiFi网络
     */
    public WifiInfo getCurrWifiInfo() {
    	return this.wifiInfo ;
    }
    
    /**
     * 断开当前连接的网络
     */
    public void disconnectWifi() {
    	// When wifiInfo is null, netId is 0 and the disable step is skipped. disconnect still runs
    	// and the snapshot is cleared.
    	int netId = getNetworkId();
        if (wifiInfo != null) {
            wifiManager.disableNetwork(netId);
        }
        wifiManager.disconnect();
        wifiInfo = null ;
    }
    
    /**
     * 检查连接状态
     */
    public void checkNetWorkState() {
    	if(wifiInfo != null){
    		MLog.logd(logTag, "网络正常工作" );
    	}else{
    		MLog.logd(logTag, "网络已断开" );
    	}
    }
    
    /**
     * 得到当前网络的ID
     */
    public int getNetworkId() {
        return (this.wifiInfo== null) ? 0 : this.wifiInfo.getNetworkId();
    }
    
    /**
     * 得到IP地址
     */
    public int getIPAddress() {
        return (this.wifiInfo== null) ? 0 : this .wifiInfo.getIpAddress();
    }
    
    /**
     * 锁定WiFiLock
     */
    public void acquireWifiLock() {
        wifiLock.acquire();
    }
    
    /**
     * 解锁WiFiLock
     */
    public void releaseWifiLock() {
        // The isHeld check avoids releasing a lock that is not held, which a reference-counted
        // WifiLock rejects with an exception.
        if (wifiLock.isHeld()) {
            wifiLock.release();
        }
    } 
    
    /**
     * 创建一个WiFiLock
     */
    public void creatWifiLock() {
        // The tag only labels the lock for the system.
        wifiLock = wifiManager.createWifiLock("Test" );
    }
    
    /**
     * 得到配置好的网络连接
     */
    public List<WifiConfiguration> getConfiguration() {
        configurations = wifiManager.getConfiguredNetworks();
        return configurations;
    }
    
    /**
     * 指定配置好的网络进行连接
     */
    public void connectConfiguration(int index) {
        configurations = wifiManager.getConfiguredNetworks();
        // A null list or an index at or past the end returns silently, and index must not be
        // negative.
        if (configurations == null || index >= configurations.size())
         {
            return;
        }
        // 连接配置好的指定ID的网络
        enableNetwork(configurations.get(index).networkId);
    }
    
    public void enableNetwork(int wifiId){
    	// Passing true asks the system to connect to this network and disable the other saved
    	// networks.
    	wifiManager.enableNetwork(wifiId, true);
    }
    
    /** 
     * 得到MAC地址
     */
    public String getMacAddress() {
        return (this.wifiInfo == null) ? "NULL" : this .wifiInfo.getMacAddress();
    }
    
    /** 
     * 得到所连接网络的名称
     */
    public String getSSID() {
    	if(wifiInfo == null){
    		return null ;
    	}
    	// An empty SSID and the values "0" and "0x" all yield null.
    	if(TextUtils.isEmpty(wifiInfo.getSSID())){
    		return null ;
    	}
    	if(wifiInfo.getSSID().equals("0") || wifiInfo.getSSID().equals("0x")){
    		return null ;
    	}
        // Every double quote is removed, so a stored "\"Home\"" becomes Home.
        return  wifiInfo.getSSID().replaceAll("\"", "") ;
    }
	
    /**
     * 得到网络的BSSID
     */
    public String getBSSID() {
        return (wifiInfo== null) ? "NULL" : wifiInfo.getBSSID();
    }
    
    /**
     * 信息包含wifi的bssid mac等的信息
     */
    public String getWifiInfo() {
        return (wifiInfo== null) ? "NULL" : wifiInfo.toString();
    }
    
    /**
     *  添加网络
     */
    public boolean addNetwork(WifiConfiguration wcg) {
    	int wcgID = wifiManager.addNetwork(wcg);
    	// The boolean returned comes only from enableNetwork; the id from addNetwork is only
    	// logged.
    	boolean result = wifiManager.enableNetwork(wcgID, true);
        MLog.logd(logTag,"addNetwork:"+wcgID);
        MLog.logd(logTag,"enableNetwork:"+result);
    	return result  ;
    }
    
    /**
     * 接入一个网络
     */
    public boolean addNetwork(int wifiId) {
    	boolean result = wifiManager.enableNetwork(wifiId, true);
    	MLog.logd(logTag,"addNetwork:"+wifiId);
        MLog.logd(logTag,"enableNetwork:"+result);
    	return result  ;
    }
    
    public boolean addNetwork(String ssid) {
    	// A null or empty ssid fails before any lookup.
    	if(TextUtils.isEmpty(ssid)){
    		MLog.loge(logTag,"addNetwork for ssid,ssid is null");
    		return false ;
    	}
    	
    	// The -1 meaning no match is passed on to enableNetwork unchanged.
    	int wifiId = this.getLastConfigWifiId(ssid);
    	MLog.logd(logTag,"getLastConfigWifiId get id:"+wifiId);
    	boolean result = wifiManager.enableNetwork(wifiId, true);
        MLog.logd(logTag,"addNetwork:"+wifiId);
        MLog.logd(logTag,"enableNetwork:"+result);
    	return result  ;
    }
    
    //获取已保存网络中与SSID匹配的网络ID，找不到时返回-1
    public int getLastConfigWifiId(String wifiSSid) {
        // Returns -1 both when no saved network matches and when the lookup throws. A null list
        // from getConfiguredNetworks also throws inside the try and ends up as -1.
        int netWorkId = -1;

        try {
            List<WifiConfiguration> configuredNetworks = wifiManager
                    .getConfiguredNetworks();
            for (WifiConfiguration configuredNetwork : configuredNetworks) {
                String wifiStr = configuredNetwork.SSID;
                // The comparison is exact against the stored SSID string, so wifiSSid must match
                // its saved form, including any quotes. The first match wins.
                if (wifiSSid.equals(wifiStr)) {
                	netWorkId = configuredNetwork.networkId;
                    break;
                }
            }
        } catch (Exception e) {
        	e.printStackTrace();
        }

        return netWorkId;
    }
    
}

/*
 * Asks Android's ConnectivityManager whether and how the device is connected, and scans the
 * network interfaces for a local address.
 */
package com.nordatra.commonapi.net;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;

public class NetUtils 
{
	public static enum NetType
	{
		Mobile,		//2g/3g/4g
		Wifi,		//wifi类型
		None,		//无网络
		Other,		//其他联网方式
	}
	
	/**
	 * 得到当前联网方式
	 */
	public static NetType getNetWorkStatus(Context context)
	{
		// The service is fetched from the application context rather than from the context passed
		// in.
		ConnectivityManager connManager = 
				(ConnectivityManager)context.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
		if(connManager == null){
			return NetType.None;
		}
		
		NetworkInfo info = connManager.getActiveNetworkInfo();
		// No active network, or one that is not yet connected, counts as None.
		if(info == null || info.isConnected() == false)
			return NetType.None;
		
		if(info.getType() == ConnectivityManager.TYPE_MOBILE)
			return NetType.Mobile;
		else if(info.getType() == ConnectivityManager.TYPE_WIFI)
			return NetType.Wifi;
		else
			return NetType.Other;
	}
	
	/**
	 * 得到当前IP地址
	 */
	public static String getLocalIpAddress() 
	{
		String sIP="";
		try {
			// The break only leaves the inner loop, so the scan goes on through later interfaces.
			// The result is the first matching address of the last interface that has one.
			for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements();) 
			{
				NetworkInterface intf = en.nextElement();
				for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); enumIpAddr.hasMoreElements();) 
				{
					InetAddress inetAddress = enumIpAddr.nextElement();
					// Only site-local addresses that are not loopback qualify, which for IPv4
					// means 10/8, 172.16/12 and 192.168/16.
					if (!inetAddress.isLoopbackAddress() && inetAddress.isSiteLocalAddress())
					{
						sIP = inetAddress.getHostAddress().toString();
						break;
					}
				}
			}
		}catch (SocketException ex){
			// An enumeration failure returns the empty string, the same result as finding no
			// match.
			return sIP;
		}
	
		return sIP;
	}

	/**
	 * 是否有网络
	 */
	public static boolean hasNetwork(Context sContext)
	{
		boolean hasNetwork = false;
		// A null context returns false rather than throwing.
		if (sContext == null)
        return hasNetwork;
		ConnectivityManager cm = (ConnectivityManager) sContext.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (cm == null)
			return hasNetwork;
		NetworkInfo ni = cm.getActiveNetworkInfo();
		if(ni != null && ni.isConnected())
			hasNetwork = true;
		return hasNetwork;
	}
	
}

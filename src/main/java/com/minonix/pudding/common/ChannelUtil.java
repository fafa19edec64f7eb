/*
 * Finds the app's channel name by checking a static cache first, then default SharedPreferences,
 * then the name of an entry under META-INF in the installed APK, and finally a caller default. The
 * stored preference is used only while its saved version code equals the current one, so after an
 * app update the APK is read again and saved back to preferences. The channel number is the last
 * underscore-separated part of that name.
 */
package com.minonix.pudding.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.minonix.pudding.AppConfig;
import com.minonix.pudding.util.MLog;

import java.io.IOException;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class ChannelUtil {
    /**
     * Process-wide cache; once non-empty it is returned without consulting preferences or the APK
     * again.
     */
    private static String channelNameCache;

    public static String getChannelName(Context context) {
    	return getChannelName(context, AppConfig.APP_CHANNEL_NAME);
    }
    
    /**
     * For a name like "abc_12" this yields 12; a non-numeric tail throws NumberFormatException,
     * which is caught so AppConfig's default number is kept.
     */
    public static int getChannelNumber(Context context){
    	int channelNumber = AppConfig.APP_CHANNEL_NUMBER;
    	try {
			String channelName = getChannelName(context);
			if (!TextUtils.isEmpty(channelName)) {
				String[] strings = channelName.split("_");
				channelNumber = Integer.parseInt(strings[strings.length - 1]);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return channelNumber;
    }
    
    /**
     * The default is returned but never cached, so while no channel is found every call re-reads
     * preferences and rescans the APK.
     */
    public static String getChannelName(Context context , String defaultChannel) {
        if (!TextUtils.isEmpty(channelNameCache)) {
            return channelNameCache;
        }
        channelNameCache = readChannelFromPrefs(context);
        if (!TextUtils.isEmpty(channelNameCache)) {
            return channelNameCache;
        }
        // Only a value read from the APK is written to preferences, together with the current
        // version code.
        channelNameCache = readChannelFromApk(context, "puddingchannelname");
        if (!TextUtils.isEmpty(channelNameCache)) {
            saveChannelToPrefs(context, channelNameCache);
            return channelNameCache;
        }
        return defaultChannel;
    }

    /**
     * Scans the APK's zip entries for the first name starting with META-INF/ plus keyChannel and
     * returns the part after its last '-', e.g. "META-INF/puddingchannelname-abc_3" gives "abc_3".
     * With no matching entry, ret stays "" and split returns [""], so "" comes back; an entry name
     * with no '-' comes back whole.
     */
    private static String readChannelFromApk(Context context, String keyChannel) {
        String ret = "";
        String sourceDir = context.getApplicationInfo().sourceDir;
        String key = "META-INF/" + keyChannel;
        ZipFile zipfile = null;
        try {
            zipfile = new ZipFile(sourceDir);
            Enumeration<?> entries = zipfile.entries();
            while (entries.hasMoreElements()) {
                ZipEntry entry = ((ZipEntry) entries.nextElement());
                String entryName = entry.getName();
                if (entryName.startsWith(key)) {
                    ret = entryName;
                    break;
                }
            }

        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (zipfile != null) {
                try {
                    zipfile.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        MLog.logi("ChannelUtil", "getChannelFromApk ret: " + ret);
        String[] split = ret.split("-");
        if (split != null && split.length > 0) {
            return split[split.length - 1];
        } else {
            return "";
        }
    }

    private static void saveChannelToPrefs(Context context, String channelName) {
        SharedPreferences shared = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor edit = shared.edit();
        edit.putString("puddingchannelname", channelName);
        // The version code stored alongside lets readChannelFromPrefs detect an app update.
        edit.putInt("puddingchannel_version", getAppVersionCode(context));
        // commit writes synchronously, so the value is on disk before getChannelName returns.
        edit.commit();
    }

    private static String readChannelFromPrefs(Context context) {
        SharedPreferences shared = PreferenceManager.getDefaultSharedPreferences(context);
        final int currentVersionCode = getAppVersionCode(context);
        // -1 means the package lookup failed, which is treated as having no stored channel.
        if (currentVersionCode == -1) {
            return "";
        }
        int oldVersionCode = shared.getInt("puddingchannel_version", -1);
        if (oldVersionCode == -1) {
            return "";
        }
        if (currentVersionCode != oldVersionCode) {// while app version changed ,
                                                   // read channel from apk
            return "";
        }
        return shared.getString("puddingchannelname", "");
    }

    /**
     * Returns -1 when the package manager cannot find this package.
     */
    private static int getAppVersionCode(Context context) {
        try {
            PackageManager pm = context.getPackageManager();
            PackageInfo pinfo = pm.getPackageInfo(context.getPackageName(), 0);
            return pinfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return -1;
    }
}

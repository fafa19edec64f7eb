package com.minonix.pudding.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * 网络变化: hands the system's connectivity changes on to the app's screens as its netChanged
 * broadcast (BaseHelper, HomePageActivity).
 */
public class NetworkChangeReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        context.sendBroadcast(new Intent("com.minonix.pudding.action.receiver.netChanged"));
    }
}

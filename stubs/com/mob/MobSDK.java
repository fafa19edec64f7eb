/*
 * Stand-in for com.mob.MobSDK of MobSDK, which no Maven registry serves. The plain share service
 * of this build needs no keys, so init has nothing to set up.
 */
package com.mob;

import android.content.Context;

public class MobSDK {

    public static void init(Context context, String appKey, String appSecret) {
    }
}

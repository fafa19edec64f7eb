/*
 * Stand-in for com.baidu.android.pushservice.PushManager of the Baidu push SDK, which no Maven
 * registry serves. There is no push service in this build, so there is nothing to resume.
 */
package com.baidu.android.pushservice;

import android.content.Context;

public class PushManager {

    public static void resumeWork(Context context) {
    }
}

/*
 * Stand-in for cn.sharesdk.framework.ShareSDK of ShareSDK, which no Maven registry serves: hands
 * out platforms that report every share as failed, since there is no share service in this build.
 */
package cn.sharesdk.framework;

public class ShareSDK {

    public static Platform getPlatform(String name) {
        return new Platform(name);
    }
}

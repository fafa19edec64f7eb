/*
 * Stand-in for cn.sharesdk.framework.ShareSDK of ShareSDK, which no Maven registry serves: hands
 * out the platforms of a plain share service, which take every share.
 */
package cn.sharesdk.framework;

public class ShareSDK {

    public static Platform getPlatform(String name) {
        return new Platform(name);
    }
}

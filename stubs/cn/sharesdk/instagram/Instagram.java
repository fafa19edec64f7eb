/*
 * Stand-in for cn.sharesdk.instagram.Instagram of ShareSDK, which no Maven registry serves: only
 * the platform name that ShareSDK.getPlatform takes.
 */
package cn.sharesdk.instagram;

public class Instagram {

    public static final String NAME = "Instagram";
}

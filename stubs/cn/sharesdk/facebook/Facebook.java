/*
 * Stand-in for cn.sharesdk.facebook.Facebook of ShareSDK, which no Maven registry serves: only the
 * platform name that ShareSDK.getPlatform takes.
 */
package cn.sharesdk.facebook;

public class Facebook {

    public static final String NAME = "Facebook";
}

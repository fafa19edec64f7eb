/*
 * Holds the debug switch and the app's version and build strings.
 */
package com.nordatra.app;

public class DebugConstants {
	public static boolean DEBUG = false;

    public static final String APP_VERSION = "1.0.0";
    public static final String APP_BUILD = "1196";
}

/*
 * Holds process-wide switches for hardware echo cancellation, hardware noise suppression and
 * automatic hardware echo cancellation in static fields, so every caller sees the last value any
 * caller set.
 */
package com.minonix.live.player.voiceengine;

public class AudioHwSetting {
    private  static  boolean hardwareAecEnabled = true;
    private  static  boolean hardwareNsEnabled = true;
    /**
     * Starts off, while the two hardware switches start on.
     */
    private  static  boolean autoHardwareAec = false;

    public  static void  setHarwareAecEnable(boolean _hardwareAecEnabled) {
        hardwareAecEnabled = _hardwareAecEnabled;
    }

    public static void  setHarwareNsEnable(boolean _hardwareNsEnabled) {
        hardwareNsEnabled = _hardwareNsEnabled;
    }

    public static void  setAutoHardwareAec(boolean _autoHardwareAec) {
        autoHardwareAec = _autoHardwareAec;
    }

    public static  boolean harwareAecEnabled() {
        return hardwareAecEnabled;
    }

    public static boolean harwareNsEnabled() {
        return hardwareNsEnabled;
    }

    public static boolean isAutoHarwareAec() {
        return  autoHardwareAec;
    }
}

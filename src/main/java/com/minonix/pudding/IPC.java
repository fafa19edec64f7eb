/*
 * Static flag that marks whether this process is the application's main process.
 */
package com.minonix.pudding;

public class IPC {

    public static boolean sIsUiProcess;
}

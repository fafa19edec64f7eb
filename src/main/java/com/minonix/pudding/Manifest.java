/*
 * Holds one permission name as a string constant for this application.
 */
package com.minonix.pudding;

public final class Manifest {
    public static final class permission {
        public static final java.lang.String russian = "baidu.push.permission.WRITE_PUSHINFOPROVIDER.com.minonix.pudding.russian";
    }
}

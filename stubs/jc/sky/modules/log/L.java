/*
 * Stand-in for the log helper of the SKY MVP framework (jc.sky), which no Maven registry serves:
 * tag() sets the tag of the next line, i() writes it to logcat at info level.
 */
package jc.sky.modules.log;

import android.util.Log;

public class L {

    private static String tag = "SKY";

    public static void tag(String nextTag) {
        tag = nextTag;
    }

    public static void i(String msg) {
        Log.i(tag, msg);
    }
}

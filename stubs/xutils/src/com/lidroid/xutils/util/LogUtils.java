// Stand-in for xUtils 2 (com.lidroid.xutils), written for this project.
package com.lidroid.xutils.util;

import android.util.Log;

/** Static logging over android.util.Log, tagged with the simple name of the calling class. */
public class LogUtils {

    private LogUtils() {
    }

    public static void i(String msg) {
        Log.i(callerTag(), msg);
    }

    public static void e(String msg, Throwable tr) {
        Log.e(callerTag(), msg, tr);
    }

    // Frame 0 is this method, 1 the LogUtils method, 2 its caller.
    private static String callerTag() {
        StackTraceElement[] stack = new Throwable().getStackTrace();
        String name = stack.length > 2 ? stack[2].getClassName() : "LogUtils";
        return name.substring(name.lastIndexOf('.') + 1);
    }
}

// Stand-in for jPCT-AE's Logger (jPCT-AE is served by no registry): writes through android.util.Log.
package com.threed.jpct;

import android.util.Log;

public class Logger {
    private static int sLogLevel = 1;

    public static void setLogLevel(int level) {
        sLogLevel = level;
    }

    public static void log(String message) {
        log(message, 2);
    }

    public static void log(String message, int type) {
        if (type <= sLogLevel) {
            Log.i("jPCT-AE", message);
        }
    }
}

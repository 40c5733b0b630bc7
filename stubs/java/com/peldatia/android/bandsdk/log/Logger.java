// Stand-in for the band SDK's Logger (not served; writes format-string messages to android.util.Log
// under its class's tag).
package com.peldatia.android.bandsdk.log;

import android.util.Log;

public class Logger {
    private final String tag;

    Logger(String tag) {
        this.tag = tag;
    }

    public void d(String format, Object... args) {
        Log.d(tag, format(format, args));
    }

    public void w(String format, Object... args) {
        Log.w(tag, format(format, args));
    }

    public void e(String format, Object... args) {
        Log.e(tag, format(format, args));
    }

    private static String format(String format, Object[] args) {
        return args.length == 0 ? format : String.format(format, args);
    }
}

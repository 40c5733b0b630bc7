// Stand-in for the band SDK's LoggerFactory (not served; gives a Logger tagged with a class's
// simple name).
package com.peldatia.android.bandsdk.log;

public final class LoggerFactory {

    private LoggerFactory() {
    }

    public static Logger getLogger(Class<?> type) {
        return new Logger(type.getSimpleName());
    }
}

/*
 * Holds process-wide log settings as static fields with plain getters and setters, and reports a
 * fixed version string.
 */
package es.lorlavan.paysys.Operative;

import android.util.Log;

/**
 * Class with version information and log parameters
 * 
 */
public final class VersionInfo {

    private static int logLevel = Log.VERBOSE;
    /**
     * Stays null until setLogTag is called, and getLogTag returns it unchanged.
     */
    private static String logTag = null;

    public static int getLogLevel() {
        return logLevel;
    }

    public static void setLogLevel(final int logLevel) {
        VersionInfo.logLevel = logLevel;
    }

    public static void setLogTag(final String logTag) {
        VersionInfo.logTag = logTag;
    }

    public static String getLogTag() {
        return logTag;
    }

    public static String getVersion() {
        return "2.2";
    }

}

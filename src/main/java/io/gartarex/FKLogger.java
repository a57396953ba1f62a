/*
 * Static logging front end: each helper maps to an android.util.Log priority and passes through
 * one level check, so raising logLevel silences every helper below that level.
 */
package io.gartarex;

import android.util.Log;

/**
 * SDK logging through android.util.Log; a message is printed when its priority is at least logLevel.
 */
final class FKLogger {

    /**
     * With the default INFO, log, logDetail, verbose and trace print nothing, since DEBUG and
     * VERBOSE rank below INFO.
     */
    static int logLevel = Log.INFO;

    private FKLogger() {
    }

    static void logWithPriority(int priority, String tag, String msg) {
        if (priority >= logLevel) {
            Log.println(priority, tag, msg);
        }
    }

    static void log(String tag, String msg) {
        logWithPriority(Log.DEBUG, tag, msg);
    }

    static void logDetail(String tag, String msg) {
        logWithPriority(Log.VERBOSE, tag, msg);
    }

    static void verbose(String tag, String msg) {
        logWithPriority(Log.VERBOSE, tag, msg);
    }

    static void info(String tag, String msg) {
        logWithPriority(Log.INFO, tag, msg);
    }

    static void warn(String tag, String msg) {
        logWithPriority(Log.WARN, tag, msg);
    }

    static void logError(String tag, String msg, Throwable t) {
        logWithPriority(Log.ERROR, tag, msg + "\n" + Log.getStackTraceString(t));
    }

    /**
     * Logs the class and method that called it.
     */
    static void trace() {
        // Index 0 is trace itself, so index 1 is the method that called it.
        StackTraceElement caller = new Throwable().getStackTrace()[1];
        logWithPriority(Log.VERBOSE, caller.getClassName(), caller.getMethodName());
    }
}

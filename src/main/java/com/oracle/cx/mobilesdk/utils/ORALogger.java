/*
 * A static logging wrapper over android.util.Log with one process-wide minimum level. Messages
 * below that level are dropped, and long ones are split into 4000-character chunks. The level
 * values match Log's priorities, and NONE, at Integer.MAX_VALUE, drops everything.
 */
package com.oracle.cx.mobilesdk.utils;

import android.util.Log;

public class ORALogger {

    public static final int VERBOSE = 2;
    public static final int DEBUG = 3;
    public static final int INFO = 4;
    public static final int WARN = 5;
    public static final int ERROR = 6;
    public static final int NONE = Integer.MAX_VALUE;

    private static final int MAX_LENGTH = 4000;
    /**
     * The default is DEBUG, so verbose messages are dropped until the level is lowered.
     */
    private static int logLevel = DEBUG;

    public static void setLogLevel(int logLevel) {
        ORALogger.logLevel = logLevel;
    }

    public static void v(String tag, String msg) {
        printLog(VERBOSE, tag, msg);
    }

    public static void d(String tag, String msg) {
        printLog(DEBUG, tag, msg);
    }

    public static void i(String tag, String msg) {
        printLog(INFO, tag, msg);
    }

    public static void w(String tag, String msg) {
        printLog(WARN, tag, msg);
    }

    public static void e(String tag, String msg) {
        printLog(ERROR, tag, msg);
    }

    /**
     * This overload with a throwable is not split into chunks.
     */
    public static void e(String tag, String msg, Throwable thr) {
        if (ERROR >= logLevel) {
            Log.e(tag, msg, thr);
        }
    }

    private static void printLog(int level, String tag, String msg) {
        if (level >= logLevel) {
            // A 9000-character message is logged in three parts by recursion: 4000, then 4000,
            // then 1000 characters.
            if (msg.length() > MAX_LENGTH) {
                printLog(level, tag, msg.substring(0, MAX_LENGTH));
                printLog(level, tag, msg.substring(MAX_LENGTH));
            } else {
                Log.println(level, tag, msg);
            }
        }
    }

}

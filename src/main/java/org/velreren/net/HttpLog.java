package org.velreren.net;

import android.util.Log;

import java.util.Locale;

/**
 * Debug log of the network stack. DEBUG switches it on; messages are format strings with their
 * arguments.
 */
public class HttpLog {

    public static final String TAG = "HttpLog";

    public static boolean DEBUG = false;

    public static void setDebug(boolean debug) {
        DEBUG = debug;
    }

    public static void log(String format, Object... args) {
        if (DEBUG) {
            // Without arguments the message is logged as is, so a literal % needs no escaping.
            Log.d(TAG, args.length == 0 ? format : String.format(Locale.US, format, args));
        }
    }
}

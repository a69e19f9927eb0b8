package com.telvolio.webapp.utils;

import android.util.Log;

/**
 * Debug log of the app under one tag.
 */
public class L {
    private static final String TAG = "webapp";

    public static void d(String msg) {
        // Every message goes out at debug level under the tag "webapp".
        Log.d(TAG, msg);
    }
}

package com.example.lingo.utils;

import android.util.Log;

/**
 * Records usage events in the log.
 */
public class LGEvent {
    public static void addAction(String action, String detail) {
        Log.i("LGEvent", detail == null ? action : action + ":" + detail);
    }
}

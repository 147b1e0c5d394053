package com.example.lingo.main.tingwu;

/**
 * Called when the meeting URL request has ended, whether or not a URL was cached.
 */
public interface TingwuCreateUrlCallback {
    void onUrl();
}

package com.example.lingo.user;

import com.tapsdk.lc.LCException;

/**
 * Result of a login or register call: e is null on success.
 */
public interface Callback {
    void onResult(LCException e);
}

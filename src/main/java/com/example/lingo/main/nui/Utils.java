package com.example.lingo.main.nui;

import android.util.Log;

import java.io.File;

/**
 * Helpers for the speech recogniser: directories and readable error messages.
 */
public class Utils {
    private static final String TAG = "Utils";

    /**
     * Creates the directory and any missing parents. Returns true once it exists.
     */
    public static boolean createDir(String path) {
        File dir = new File(path);
        if (dir.isDirectory() || dir.mkdirs()) {
            return true;
        }
        Log.e(TAG, "cannot create dir " + path);
        return false;
    }

    /**
     * A readable message for a recogniser error code, naming the step that failed, e.g.
     * "init failed: token missing (error code:240004)". Codes not listed give "error code:N".
     */
    public static String getMsgWithErrorCode(int code, String step) {
        String reason;
        switch (code) {
            case 240001:
                reason = "configuration files missing";
                break;
            case 240002:
                reason = "invalid parameter";
                break;
            case 240003:
                reason = "invalid init parameters";
                break;
            case 240004:
                reason = "required parameter missing, check the token";
                break;
            case 240005:
                reason = "empty parameter";
                break;
            case 240006:
                reason = "no event callback";
                break;
            case 240008:
                reason = "no engine, init did not succeed";
                break;
            case 240011:
                reason = "SDK not initialized";
                break;
            case 240013:
                reason = "dialog in a wrong state";
                break;
            case 240021:
                reason = "file access failed";
                break;
            case 240022:
                reason = "cannot create directory";
                break;
            case 240999:
                reason = "internal error";
                break;
            default:
                return "error code:" + code;
        }
        return step + " failed: " + reason + " (error code:" + code + ")";
    }
}

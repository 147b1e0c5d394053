/*
 * Shows and hides a single modal progress dialog kept in a static field. Every operation goes
 * through runOnMain, so callers on worker threads can use it while the dialog itself is only
 * touched on the main thread.
 */
package com.example.lingo.utils;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * One progress dialog at a time; callable from any thread, the dialog is handled on the main
 * thread.
 */
public class ProgressDialogUtils {
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());
    private static ProgressDialog dialog;

    public static void showProgressDialog(Context context, String message) {
        runOnMain(() -> {
            // An earlier dialog is dismissed first, so a second show replaces the first rather
            // than stacking on it.
            dismiss();
            dialog = new ProgressDialog(context);
            dialog.setMessage(message);
            // Not cancelable, so only hideProgressDialog or another show removes it.
            dialog.setCancelable(false);
            dialog.show();
        });
    }

    public static void hideProgressDialog() {
        runOnMain(ProgressDialogUtils::dismiss);
    }

    private static void dismiss() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        dialog = null;
    }

    private static void runOnMain(Runnable runnable) {
        // On the main thread the work runs at once; from other threads it is queued in posting
        // order, so a show then a hide from one thread still run in that order.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            mainHandler.post(runnable);
        }
    }
}

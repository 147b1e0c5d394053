/*
 * Checks for an app update by reading the newest AppVersion row in the background and comparing
 * its version with the installed one. A higher remote version opens a dialog whose confirm button
 * opens the row's url. Otherwise, and on errors, the user is told only when toast is set.
 * compareVersion and parsePart do the part-by-part numeric comparison.
 */
package com.example.lingo.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import com.tapsdk.lc.LCObject;
import com.tapsdk.lc.LCQuery;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

/**
 * Compares the installed version with the newest row of the AppVersion class and offers the
 * download url when the backend's version is higher.
 */
public class AppNewVersion {
    /**
     * toast: also tell the user when the app is already up to date (for a manual check).
     */
    public static void checkNewVersionWithToast(boolean toast, Activity activity) {
        String currentVersion = DeviceUtil.getVersionName(activity);
        LCQuery<LCObject> query = new LCQuery<>("AppVersion");
        // Descending createdAt plus getFirst picks the most recently created row, not the one with
        // the highest version.
        query.orderByDescending("createdAt");
        query.getFirstInBackground().subscribe(new Observer<LCObject>() {
            // onComplete relies on this flag to tell an empty result from one onNext has already
            // handled.
            private boolean found = false;

            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(LCObject lcObject) {
                found = true;
                String newVersion = lcObject.getString("version");
                String url = lcObject.getString("url");
                // An equal or lower remote version counts as up to date.
                if (compareVersion(newVersion, currentVersion) > 0) {
                    showUpdateDialog(activity, newVersion, url);
                } else if (toast) {
                    showLatestToast(activity);
                }
            }

            @Override
            public void onError(Throwable e) {
                if (toast) {
                    Toast.makeText(activity, "检查更新失败：" + e.getMessage(), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onComplete() {
                // No AppVersion row: nothing newer exists.
                if (!found && toast) {
                    showLatestToast(activity);
                }
            }
        });
    }

    private static void showLatestToast(Activity activity) {
        Toast.makeText(activity, "已经是最新版本", Toast.LENGTH_SHORT).show();
    }

    private static void showUpdateDialog(Activity activity, String newVersion, String url) {
        // No dialog is built for an activity that is already closing.
        if (activity.isFinishing()) {
            return;
        }
        new AlertDialog.Builder(activity)
            .setTitle("发现新版本 " + newVersion)
            .setMessage("是否前往下载新版本？")
            .setPositiveButton("更新", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // With no url, the confirm button just dismisses the dialog.
                    if (url == null || url.isEmpty()) {
                        return;
                    }
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    activity.startActivity(intent);
                }
            })
            .setNegativeButton("取消", null)
            .show();
    }

    /**
     * Compares dotted version numbers part by part ("1.10" is newer than "1.9"; missing parts
     * count as 0, non-digits are ignored). A null version counts as "0".
     */
    static int compareVersion(String a, String b) {
        // The dot is escaped because split takes a regex, where "." alone matches any character.
        String[] partsA = (a == null ? "0" : a).split("\\.");
        String[] partsB = (b == null ? "0" : b).split("\\.");
        // "1.10" against "1.9" gives 1 at the second part, since 10 > 9; "2.0" against "2" pads
        // the missing part with 0 and returns 0.
        int length = Math.max(partsA.length, partsB.length);
        for (int i = 0; i < length; i++) {
            long numberA = i < partsA.length ? parsePart(partsA[i]) : 0;
            long numberB = i < partsB.length ? parsePart(partsB[i]) : 0;
            if (numberA != numberB) {
                // Only the sign is returned, never the size of the difference.
                return numberA > numberB ? 1 : -1;
            }
        }
        return 0;
    }

    private static long parsePart(String part) {
        // "2b" gives 2, "beta" gives 0, and "2-rc3" gives 23. A digit run larger than
        // Long.MAX_VALUE makes parseLong throw NumberFormatException.
        String digits = part.replaceAll("[^0-9]", "");
        if (digits.isEmpty()) {
            return 0;
        }
        return Long.parseLong(digits);
    }
}

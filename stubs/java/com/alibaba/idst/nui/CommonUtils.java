// Stand-in for com.alibaba.idst.nui.CommonUtils from Alibaba's NUI speech SDK, which no registry
// serves. There are no model assets to copy: the workspace is an empty directory.
package com.alibaba.idst.nui;

import android.content.Context;

import java.io.File;

public class CommonUtils {

    /**
     * Creates the workspace directory. Returns true once it exists.
     */
    public static boolean copyAssetsData(Context context) {
        File dir = new File(getModelPath(context));
        return dir.isDirectory() || dir.mkdirs();
    }

    /**
     * The workspace directory, under the app's files directory.
     */
    public static String getModelPath(Context context) {
        return new File(context.getFilesDir(), "nui_workspace").getAbsolutePath();
    }
}

package com.example.lingo;

import android.app.Application;
import android.content.Context;

import com.example.lingo.main.nui.Auth;
import com.example.lingo.user.User;
import com.example.lingo.wxapi.WechatUtil;
import com.tapsdk.lc.cache.InMemorySetting;
import com.tapsdk.lc.core.AppConfiguration;
import com.tapsdk.lc.core.LeanCloud;

import io.reactivex.android.schedulers.AndroidSchedulers;

/**
 * Keeps the application context, initialises the LeanCloud SDK against the lingo.lc.server
 * setting, registers WeChat and loads this device's trial time and the speech key pair.
 */
public class GettingStartedApp extends Application {
    private static final String LC_APP_ID = "YOUR_LEANCLOUD_APP_ID";
    private static final String LC_APP_KEY = "YOUR_LEANCLOUD_APP_KEY";
    private static final String LC_SERVER = "https://YOUR_LEANCLOUD_SERVER_URL";

    private static Context appContext;

    public static Context getAppContext() {
        return appContext;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        appContext = getApplicationContext();

        String files = getFilesDir().getAbsolutePath() + "/leancloud/";
        String cache = getCacheDir().getAbsolutePath() + "/leancloud/";
        AppConfiguration.configCacheSettings(files + "important/", files + "document/", cache + "file/",
                cache + "query/", cache + "command/", cache + "analytics/", new InMemorySetting());
        // callbacks of the SDK are delivered on the main thread, as the screens expect
        AppConfiguration.config(true, AndroidSchedulers::mainThread);
        LeanCloud.initialize(LC_APP_ID, LC_APP_KEY, System.getProperty("lingo.lc.server", LC_SERVER));

        WechatUtil.register(this);
        User.loadDeviceFreeTime();
        // the Tingwu path asks for a token on the main thread, where this pair can't arrive
        Auth.getAliAccess();
    }
}

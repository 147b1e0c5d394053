package com.example.lingo.wxapi;

import android.content.Context;

import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * Holds the app's WeChat API handle; register must run before login or pay requests are sent.
 */
public class WechatUtil {
    public static final String APP_ID = "YOUR_WECHAT_APP_ID";
    public static IWXAPI iwxapi;

    /**
     * WeChat's API address, from the lingo.wx.api setting.
     */
    public static String apiUrl() {
        return System.getProperty("lingo.wx.api", "https://api.weixin.qq.com");
    }

    public static void register(Context context) {
        iwxapi = WXAPIFactory.createWXAPI(context, APP_ID, true);
        iwxapi.registerApp(APP_ID);
    }

    /**
     * Asks WeChat for an authorization code; the answer arrives in WXEntryActivity.onResp.
     */
    public static void sendAuthRequest() {
        SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        req.state = "lingo_wx_login";
        iwxapi.sendReq(req);
    }
}

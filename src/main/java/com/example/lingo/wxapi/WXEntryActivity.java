/*
 * Receives WeChat's callback intents and hands them to the SDK's handleIntent, which calls onReq
 * or onResp; the activity finishes after either callback, or at once when the intent is not
 * handled. A successful SendAuth response carries a code, which is turned into an oauth2
 * access_token URL and fetched by NetworkUtil on a worker thread. The reply reaches the static
 * TokenHandler on the main looper, which parses the JSON and posts a WXLoginResponseEvent on
 * EventBus. Every other result only shows a toast chosen by the error code.
 */
package com.example.lingo.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.example.lingo.R;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Started by WeChat with the answer to a request sent through WechatUtil.iwxapi. A granted login
 * code is traded for an access token, which is posted as WXLoginResponseEvent.
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {
    private static final String TAG = "WXEntryActivity";
    private static final String APP_SECRET = "YOUR_WECHAT_APP_SECRET";
    /**
     * Message what for the token reply; TokenHandler ignores any other value.
     */
    private static final int GET_TOKEN = 1;
    /**
     * Static and bound to the main looper, so the token reply is handled after this activity has
     * finished.
     */
    private static final TokenHandler handler = new TokenHandler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A null handle means register has not run in this process, so it is done here before
        // handleIntent needs it.
        if (WechatUtil.iwxapi == null) {
            WechatUtil.register(getApplicationContext());
        }
        // false means the intent held no WeChat request or response, so no callback will come to
        // finish the activity.
        if (!WechatUtil.iwxapi.handleIntent(getIntent(), this)) {
            finish();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Keeps getIntent in step with the latest delivery.
        setIntent(intent);
        if (!WechatUtil.iwxapi.handleIntent(intent, this)) {
            finish();
        }
    }

    @Override
    public void onReq(BaseReq req) {
        // Requests coming from WeChat are not acted on; the activity just closes.
        finish();
    }

    @Override
    public void onResp(BaseResp resp) {
        switch (resp.errCode) {
            case BaseResp.ErrCode.ERR_OK:
                // Successes of other request types only get the success toast.
                if (resp instanceof SendAuth.Resp) {
                    requestAccessToken(((SendAuth.Resp) resp).code);
                } else {
                    Toast.makeText(this, getString(R.string.errcode_success), Toast.LENGTH_SHORT).show();
                }
                break;
            case BaseResp.ErrCode.ERR_USER_CANCEL:
                Toast.makeText(this, getString(R.string.errcode_cancel), Toast.LENGTH_SHORT).show();
                break;
            case BaseResp.ErrCode.ERR_AUTH_DENIED:
                Toast.makeText(this, getString(R.string.errcode_deny), Toast.LENGTH_SHORT).show();
                break;
            case BaseResp.ErrCode.ERR_UNSUPPORT:
                Toast.makeText(this, getString(R.string.errcode_unsupported), Toast.LENGTH_SHORT).show();
                break;
            default:
                Toast.makeText(this, getString(R.string.errcode_unknown), Toast.LENGTH_SHORT).show();
                break;
        }
        // Runs after every case, including a token exchange still in flight; that exchange does
        // not depend on the activity because the handler is static.
        finish();
    }

    private void requestAccessToken(String code) {
        String url = String.format("%s/sns/oauth2/access_token?appid=%s&secret=%s&code=%s&grant_type=authorization_code",
            WechatUtil.apiUrl(), WechatUtil.APP_ID, APP_SECRET, code);
        // A failed request sends no message, so no event is posted and the user sees nothing
        // further.
        NetworkUtil.sendWxAPI(handler, url, GET_TOKEN);
    }

    /**
     * Parses the oauth2/access_token reply; an error reply (errcode, no access_token) is logged
     * and posts nothing.
     */
    private static class TokenHandler extends Handler {
        TokenHandler() {
            // Bound to the main looper, so handleMessage and the EventBus post run on the main
            // thread whichever thread sent the message.
            super(Looper.getMainLooper());
        }

        @Override
        public void handleMessage(Message msg) {
            if (msg.what != GET_TOKEN) {
                return;
            }
            // The body was decoded as ISO-8859-1, which leaves the ASCII keys and token values
            // read here intact.
            String result = msg.getData().getString("result");
            try {
                JSONObject json = new JSONObject(result);
                if (!json.has("access_token")) {
                    Log.e(TAG, "access_token failed: " + result);
                    return;
                }
                WXLoginResponseEvent event = new WXLoginResponseEvent();
                event.accessToken = json.getString("access_token");
                // optInt and optString give 0 and an empty string when a field is absent.
                event.expires_in = json.optInt("expires_in");
                event.refreshToken = json.optString("refresh_token");
                // getString throws when openid is absent; the catch below then logs the reply, and
                // no event is posted even though access_token was present.
                event.openId = json.getString("openid");
                event.scope = json.optString("scope");
                EventBus.getDefault().post(event);
            } catch (JSONException e) {
                Log.e(TAG, "bad access_token reply: " + result, e);
            }
        }
    }
}

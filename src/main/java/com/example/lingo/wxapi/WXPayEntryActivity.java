package com.example.lingo.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayResp;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

import org.greenrobot.eventbus.EventBus;

/**
 * Started by WeChat with the result of a PayReq; reports it to ChargeActivity as
 * WXPayResponseEvent.
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (WechatUtil.iwxapi == null) {
            WechatUtil.register(getApplicationContext());
        }
        if (!WechatUtil.iwxapi.handleIntent(getIntent(), this)) {
            finish();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        if (!WechatUtil.iwxapi.handleIntent(intent, this)) {
            finish();
        }
    }

    @Override
    public void onReq(BaseReq req) {
        finish();
    }

    @Override
    public void onResp(BaseResp resp) {
        if (resp instanceof PayResp) {
            String reason = resp.errStr;
            if (reason == null || reason.isEmpty()) {
                reason = String.valueOf(resp.errCode);
            }
            EventBus.getDefault().post(new WXPayResponseEvent(resp.errCode == BaseResp.ErrCode.ERR_OK, ((PayResp) resp).extData, reason));
        }
        finish();
    }
}

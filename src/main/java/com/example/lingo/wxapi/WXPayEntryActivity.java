package com.example.lingo.wxapi;

import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayResp;

import org.greenrobot.eventbus.EventBus;

/**
 * Started by WeChat with the result of a PayReq; reports it to ChargeActivity as
 * WXPayResponseEvent.
 */
public class WXPayEntryActivity extends WXEntryActivity {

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

package com.example.lingo.wxapi;

/**
 * EventBus payload with the outcome of a WeChat payment; orderId is the extData sent with the
 * request, reason explains a failure.
 */
public class WXPayResponseEvent {
    public boolean result;
    public String orderId;
    public String reason;

    public WXPayResponseEvent(boolean result, String orderId, String reason) {
        this.result = result;
        this.orderId = orderId;
        this.reason = reason;
    }
}

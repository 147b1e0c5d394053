package com.example.lingo.wxapi;

/**
 * EventBus payload with the token WeChat's oauth2/access_token answered.
 */
public class WXLoginResponseEvent {
    public String openId;
    public String accessToken;
    public String refreshToken;
    public String scope;
    public int expires_in;
}

/*
 * Fixed integer request codes that keep the login and purchase flows apart from each other when
 * handled.
 */
package com.example.lingo.mine.huaweiCharge.common;

public class Constants {
    //通过前往对应页走登录流程
    public static final int REQ_CODE_LOGIN = 2001;
    //通过创建商品票据方式到对应页购买商品
    public static final int REQ_CODE_BUYWITHPRICE = 4001;
    //通过前往对应页购买商品
    public static final int REQ_CODE_BUY = 4002;
    public static final int REQ_CODE_BUYWITHPRICE_CONTINUE = 4005;
}

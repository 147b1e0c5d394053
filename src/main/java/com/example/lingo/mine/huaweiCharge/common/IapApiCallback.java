/*
 * Generic callback where onSuccess delivers a typed result and onFail delivers the exception.
 */
package com.example.lingo.mine.huaweiCharge.common;

public interface IapApiCallback<T> {
    void onSuccess(T object);

    void onFail(Exception e);
}

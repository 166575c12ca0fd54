package com.ixdalio.yisuoyun.util;

import android.text.TextUtils;

import io.reactivex.observers.ResourceSingleObserver;

/**
 * 自定义观察者：处理onError
 */
public abstract class ApiResourceSingleObserver<T> extends ResourceSingleObserver<T> {

    @Override
    public void onError(Throwable e) {
        // Errors whose message is null or empty are dropped here and never reach onError(String,
        // int).
        if (TextUtils.isEmpty(e.getMessage())) return;
        if (e instanceof ApiException) {//判断该异常是否属于API错误
            // API errors pass on their own code; any other throwable is reported with the fixed
            // code -11111.
            onError(((ApiException) e).getMessage(), ((ApiException) e).getCode());
        } else {
            onError(e.getMessage(), -11111);
        }
    }

    public abstract void onError(String message, int code);
}

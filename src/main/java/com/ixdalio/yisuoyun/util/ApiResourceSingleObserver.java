/*
 * Funnels every Single error into one subclass hook: an ApiException keeps its own message and
 * code, and any other failure gets a readable message with the code -11111.
 */
package com.ixdalio.yisuoyun.util;

import android.text.TextUtils;

import io.reactivex.observers.ResourceSingleObserver;

/**
 * 自定义观察者：处理onError
 */
public abstract class ApiResourceSingleObserver<T> extends ResourceSingleObserver<T> {

    @Override
    public void onError(Throwable e) {
        // An error without a message is reported under its own name.
        String message = TextUtils.isEmpty(e.getMessage()) ? e.toString() : e.getMessage();
        if (e instanceof ApiException) {//判断该异常是否属于API错误
            onError(((ApiException) e).getMessage(), ((ApiException) e).getCode());
        } else {
            onError(message, -11111);
        }
    }

    /**
     * Subclasses handle every failure here and can tell server errors apart from local ones by the
     * code.
     */
    public abstract void onError(String message, int code);
}

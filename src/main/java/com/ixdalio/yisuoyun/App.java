package com.ixdalio.yisuoyun;

import android.app.Application;
import android.content.Context;

import com.tencent.mm.opensdk.openapi.IWXAPI;

public class App extends Application {

    private static Context context;

    /**
     * The WeChat API, made on first use and shared by the screens.
     */
    public static IWXAPI wxApi;

    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();
    }

    public static Context getContext() {
        return context;
    }
}

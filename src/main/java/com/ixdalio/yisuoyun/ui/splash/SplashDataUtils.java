package com.ixdalio.yisuoyun.ui.splash;

import com.quatatia.base.data.bean.ReturnDataBean;

/**
 * A final class with one static method taking a splash view and its data.
 */
public final class SplashDataUtils {
    public static void handleSplashData(SplashView view, ReturnDataBean data) {
    }
}

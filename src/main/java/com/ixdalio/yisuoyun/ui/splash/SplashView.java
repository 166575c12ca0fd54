package com.ixdalio.yisuoyun.ui.splash;

import com.quatatia.base.data.bean.ReturnDataBean;

import baseview.BaseView;

/**
 * Callback through which the splash screen receives startup data, which the activity also accepts
 * as null.
 */
public interface SplashView extends BaseView {
    void onSplashInfoLoaded(ReturnDataBean returnDataBean);
}

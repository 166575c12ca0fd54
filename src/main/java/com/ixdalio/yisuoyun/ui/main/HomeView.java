/*
 * Callbacks from HomePresenter to the home screen, covering the version config, messages, the
 * error state, the Alipay and login answers, and content pushed to the page.
 */
package com.ixdalio.yisuoyun.ui.main;

import com.quatatia.base.data.bean.ReturnDataBean;

import baseview.BaseView;

/**
 * What HomePresenter reports to the home screen.
 */
public interface HomeView extends BaseView {
    void onVersionConfig(ReturnDataBean returnDataBean);

    void showMessage(String message);

    void bindRetryClick();

    void startAlipayAuth(String sign, String authInfo);

    void onLoginUrl(ReturnDataBean returnDataBean);

    void onWeChatLogin(ReturnDataBean returnDataBean);

    void onTransparentInfo(ReturnDataBean returnDataBean);
}

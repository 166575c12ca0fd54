/*
 * Takes the user key from page script, stores it in AppConfig, then tells the listener. The key is
 * stored first, so the listener can read it back. Script calls arrive on a WebView background
 * thread, not on the UI thread.
 */
package com.quatatia.base.util;

import android.content.Context;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;

/**
 * Registered as "getWebCookie": the home page hands the signed-in user's key to the app here.
 */
public class CookieBridge {

    private final Context context;
    private LoginListener loginListener;

    public CookieBridge(Context context) {
        this.context = context;
    }

    public void setLoginListener(LoginListener loginListener) {
        this.loginListener = loginListener;
    }

    @JavascriptInterface
    public void getPrecmdParaCookie4App(String userKey) {
        // A null or empty key is ignored, so the page can't clear the stored key this way.
        if (TextUtils.isEmpty(userKey)) {
            return;
        }
        AppConfig.getInstance(context).setUserInfo(userKey);
        // With no listener set, the key is only stored.
        if (loginListener != null) {
            loginListener.onLoginMessage(userKey);
        }
    }

    public interface LoginListener {
        void onLoginMessage(String key);
    }
}

// Stand-in for the Alipay SDK's billing (not served by any registry here). There is no Alipay to
// pay with: an H5 cashier page is intercepted and answered as not paid ("4000", payment failed);
// any other URL is not intercepted.
package com.alipay.sdk.app;

import android.app.Activity;

import com.alipay.sdk.util.H5PayResultModel;

public class PayTask {

    private static final String H5_CASHIER = "https://mclient.alipay.com/cashier/";

    public PayTask(Activity activity) {
    }

    public boolean payInterceptorWithUrl(String url, boolean isShowPayLoading, H5PayCallback callback) {
        if (url == null || !url.startsWith(H5_CASHIER)) {
            return false;
        }
        callback.onPayResult(new H5PayResultModel("4000", ""));
        return true;
    }
}

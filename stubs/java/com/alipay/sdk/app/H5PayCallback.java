// Stand-in for the Alipay SDK (not served by any registry here): the H5 cashier's result callback.
package com.alipay.sdk.app;

import com.alipay.sdk.util.H5PayResultModel;

public interface H5PayCallback {
    void onPayResult(H5PayResultModel result);
}

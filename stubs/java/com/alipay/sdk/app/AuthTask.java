// Stand-in for the Alipay SDK's sign-in (not served by any registry here). There is no Alipay to ask,
// so every authorization is granted, for a user id computed from the auth info.
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class AuthTask {

    public AuthTask(Activity activity) {
    }

    /**
     * Runs off the main thread, as the SDK's does.
     */
    public Map<String, String> authV2(String authInfo, boolean isShowLoading) {
        String userId = String.format("2088%012d", Math.abs((long) authInfo.hashCode()));
        Map<String, String> result = new HashMap<>();
        result.put("resultStatus", "9000");
        result.put("result", "success=true&result_code=200&user_id=" + userId);
        result.put("memo", "");
        return result;
    }
}

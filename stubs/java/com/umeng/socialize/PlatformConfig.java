// Stand-in for the Umeng share SDK (not served by any registry here): logs the WeChat set-up that
// the app hands it.
package com.umeng.socialize;

import android.util.Log;

public class PlatformConfig {

    public static void setWeixin(String appId, String secret) {
        Log.i("PlatformConfig", "WeChat app id " + appId);
    }

    public static void setWXFileProvider(String authority) {
        Log.i("PlatformConfig", "WeChat file provider " + authority);
    }
}

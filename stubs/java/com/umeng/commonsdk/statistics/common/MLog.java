// Stand-in for the Umeng SDK's logger (not served by any registry here): writes to the Android log.
package com.umeng.commonsdk.statistics.common;

import android.util.Log;

public class MLog {

    public static void d(String message) {
        Log.d("MLog", message);
    }
}

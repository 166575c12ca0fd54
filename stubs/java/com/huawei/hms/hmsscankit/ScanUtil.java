// Stand-in for the Huawei scan kit (not served by any registry here). Scanning is a camera device's
// work: startScan asks for the scan screen's result, which comes back to the activity's
// onActivityResult with the request code and a HmsScan under "SCAN_RESULT".
package com.huawei.hms.hmsscankit;

import android.app.Activity;
import android.content.Intent;

import com.huawei.hms.ml.scan.HmsScanAnalyzerOptions;

public class ScanUtil {

    public static final String ACTION_SCAN = "com.huawei.hms.hmsscankit.SCAN";

    public static void startScan(Activity activity, int requestCode, HmsScanAnalyzerOptions options) {
        Intent intent = new Intent(ACTION_SCAN).putExtra("scanTypes", options.scanTypes);
        activity.startActivityForResult(intent, requestCode);
    }
}

package com.quatatia.base.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.Uri;

public class VersionUtil {

    /**
     * The app's versionCode, 0 when it cannot be read.
     */
    public static int getVersionCode(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }

    /**
     * "scheme://host/" of a URL, sent as the Referer of the pages it opens.
     */
    public static String parseReferer(String url) {
        Uri uri = Uri.parse(url);
        return uri.getScheme() + "://" + uri.getHost() + "/";
    }
}

package com.ixdalio.yisuoyun.util;

import android.content.Context;
import android.os.Environment;

public class Util {

    /**
     * The folder DownLoadService saves downloads to: the app's external Download folder.
     */
    public static String getDownLoadDir(Context context) {
        return context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath();
    }
}

package com.quatatia.base.permissionUtils;

import android.app.Activity;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;

import com.ixdalio.yisuoyun.permissionUtils.PermissionListener;

import java.util.ArrayList;
import java.util.List;

public class PermissionsUtil {

    private static final int REQUEST_CODE = 5401;
    private static final PermissionsUtil INSTANCE = new PermissionsUtil();

    public static PermissionsUtil getInstance() {
        return INSTANCE;
    }

    /**
     * Asks the user for those of the permissions the app does not hold yet; when it holds them all,
     * tells the listener at once.
     */
    public void requestPermissions(Activity activity, PermissionListener listener, String... permissions) {
        List<String> missing = new ArrayList<>();
        for (String permission : permissions) {
            if (ActivityCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        if (missing.isEmpty()) {
            listener.permissionGranted(permissions);
        } else {
            ActivityCompat.requestPermissions(activity, missing.toArray(new String[0]), REQUEST_CODE);
        }
    }
}

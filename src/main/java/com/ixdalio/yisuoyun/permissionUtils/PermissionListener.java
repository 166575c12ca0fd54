/*
 * Callback pair reporting which requested runtime permissions were granted or denied.
 */
package com.ixdalio.yisuoyun.permissionUtils;

public  interface PermissionListener {
    //当运行权限被用户授权后回调该方法
    void permissionGranted(String[] permissions);
    //当运行权限被用户拒绝后回调该方法
    void permissionDenied(String[] permissions);
}

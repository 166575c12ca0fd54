package com.ixdalio.yisuoyun.util;

/**
 * JS交互回调接口
 */
public interface AssistJSInterface extends JSInterface.JSCallback {
}

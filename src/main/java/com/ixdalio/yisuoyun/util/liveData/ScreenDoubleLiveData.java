package com.ixdalio.yisuoyun.util.liveData;

/**
 * The URL shown on the second screen. DifferentDislay holds a field of this type; the URL itself
 * reaches it as an EventBus event.
 */
public class ScreenDoubleLiveData {
}

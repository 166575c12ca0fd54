/*
 * Shared constants: delays in milliseconds, and integer codes that tag messages and events, such
 * as DOUBLE_SCRENN_UI, which DifferentDislay matches on incoming MessageEvent objects.
 */
package com.ixdalio.yisuoyun.data;

public class ConStant {

    public final static String ALIPAY_DOWNLOAD_URL = "https://d.alipay.com";

    public final static String HOME_URL_PATH = "front_page_index";

    public final static int WEB_COOKIE_CLEAR = 583;

    //是否要刷新页面
    public final static long REFRESH = 12 * 1000L;

    //长时间未收到服务器消息，提示网络连接异常
    public final static long TIMEOUT = 6 * 1000L;

    //服务器端断了
    public final static long SERVER_REFRESH = 3 * 1000L;

    /**
     * Each delay here is seconds times 1000L, so EXIT_LOGIN_L is 3000 ms; the L makes the
     * multiplication use long arithmetic.
     */
    public final static long EXIT_LOGIN_L = 3 * 1000L;

    public final static long INIT_BROAD_CAST = 13 * 1000L;

    //网络是否出现异常（是否要刷新）
    public final static int NETWORK_ANOMALY = 404;

    //网络请求超时（回调）
    public final static int REQUEST_TIMEOUT = 408;

    //服务器异常
    public final static int SERVER_EXCEPTION = 500;

    /**
     * Codes must stay distinct from one another, since handlers tell events apart only by
     * comparing these integers.
     */
    public final static int WECHATMSGSERVER = 777;
    public final static int ALIPAYMSGSERVER = 999;

    public final static int ALIPAY_SDK_AUTH_FLAG = 748;

    public final static String CONTENT_ENCODE = "content-encoding";

    public final static int PAGE_ERROR = 821;

    public final static int EXIT_LOGIN = 4316;

    public final static int AUTOMATIC_REFRESH = 600;

    //双屏异显暗号
    public final static int DOUBLE_SCRENN_UI = 2344;


}

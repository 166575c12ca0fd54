/*
 * Object exposed to WebView JavaScript. Each @JavascriptInterface method receives two strings from
 * the page and passes exactly one of them to the matching JSCallback method, and does nothing
 * while no callback is set. The argument passed on differs by method: mobile for cookie clear,
 * exit login, WeChat sign, Ali sign, scan and cash box, and label for the rest.
 */
package com.ixdalio.yisuoyun.util;

import android.webkit.JavascriptInterface;

public class JSInterface {

    private JSCallback jsCallback;

    /**
     * Returns this so the call can be chained. Passing null turns off all forwarding.
     */
    public JSInterface setJsCallback(JSCallback jsCallback) {
        this.jsCallback = jsCallback;
        return this;
    }

    /**
     * 微信小程序
     */
    @JavascriptInterface
    public void h5AppWxProgram(String mobile, String label){
        // label reaches the callback as loginUrl, and mobile is dropped.
        if(jsCallback != null)//表示有设置JsInterFace
            jsCallback.h5AppWxProgram(label);
    }


    /**
     * 推送的id
     */
    @JavascriptInterface
    public void idSnsPush(String mobile, String label){
        // Only label reaches jsPushKey.
        if(jsCallback != null)//表示有设置JsInterFace
            jsCallback.jsPushKey(label);
    }


    /**
     * android 中cookie清空
     */
    @JavascriptInterface
    public void appCookieClear(String mobile, String label) throws Exception{
        // Any exception from jsCookieClear propagates back out of this method.
        if(jsCallback != null)//表示有设置JsInterFace
            jsCallback.jsCookieClear(mobile);
    }


    /**
     * 退出账号
     */
    @JavascriptInterface
    public void exitLogin(String mobile, String label) {
        if(jsCallback != null)//表示有设置JsInterFace
            jsCallback.jsExitLogin(mobile);
    }

    /**
     * 微信签名
     */
    @JavascriptInterface
    public void appWeChatSign(String mobile, String label) {
        if(jsCallback != null)//表示有设置JsInterFace
            jsCallback.jsWeChatSign(mobile);
    }

    /**
     * 阿里支付签名
     */
    @JavascriptInterface
    public void appALiSign(String mobile, String label) {
        if(jsCallback != null)//表示有设置JsInterFace
            jsCallback.jsAliSign(mobile);
    }

    /**
     * 扫一扫
     */

    @JavascriptInterface
    public void appScan(String mobile, String label) {
        if(jsCallback != null)//表示有设置JsInterFace
            jsCallback.jsScan(mobile);
    }

    /**
     * 分享
     */
    @JavascriptInterface
    public void appShare(String mobile, String label) {
        if(jsCallback != null)//表示有设置JsInterFace
            jsCallback.jsShare(label);
    }

    /**
     * 返回
     */
    @JavascriptInterface
    public void appBack(String mobile, String label) {
        if(jsCallback != null)//表示有设置JsInterFace
            jsCallback.jsBack(label);
    }



    /**
     * 打开钱柜
     */
    @JavascriptInterface
    public void OpenCashBox(String mobile, String label) {
        // JavaScript must call this exact name, with its leading capital letter.
        if(jsCallback != null)//表示有设置JsInterFace
            jsCallback.jsOpenCashBox(mobile);
    }


    /**
     * 双屏
     */
    @JavascriptInterface
    public void jsDualScreen(String mobile, String label){
        if(jsCallback != null)//表示有设置JsInterFace
            jsCallback.jsDualScreen(label);
    }

    /**
     * JS交互时的回调接口
     */
    public interface JSCallback{
        /**
         * Implementations are called on the thread WebView uses for JavaScript bridge calls, not
         * the UI thread.
         */
        void h5AppWxProgram(String loginUrl);
        void jsPushKey(String pushkey);
        void jsExitLogin(String exit);
        void jsCookieClear(String cookie) throws Exception;
        void jsWeChatSign(String weChatSign);
        void jsAliSign(String aliSign);
        void jsScan(String scan);
        void jsShare(String share);
        void jsBack(String back);
        void jsOpenCashBox(String cashBox);
        void jsDualScreen(String dualScreen);
    }
}

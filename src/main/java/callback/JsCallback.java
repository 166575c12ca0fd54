/*
 * Declares the calls a web page can make on the home activity, each carrying the page's strings as
 * they were sent; JsCallbackDispatcher has matching actions for the load, pay, finish, share,
 * WeChat login, two-argument and bridge calls.
 */
package callback;

/**
 * The page requests that HomeBaseActivity answers beside JSInterface's.
 */
public interface JsCallback {
    void onUnusedCallback(String localUserkey);

    void loadWebUrl(String url);

    void onPushMethod(String onDataMethod);

    void onGetParameter(String onDataGetParameter, String key);

    void onPayRequest(String pay);

    void onFinishRequest();

    void onShareRequest(String shareInfo);

    void onWeChatLogin();

    void onEmptyCallback(String callback);

    void onDoubleArgCall(String arg1, String arg2);

    void onNoopCallback(String callback);

    void onBridgeCall(String callback);
}

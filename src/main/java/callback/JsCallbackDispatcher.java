/*
 * Carries out page requests on the activity it is given: each static method forwards to that
 * activity or to its presenter. Work that touches the WebView is posted with runOnUiThread, so it
 * runs on the UI thread whichever thread the request came in on.
 */
package callback;

import android.util.Log;

import com.quatatia.base.activity.HomeBaseActivity;

/**
 * What HomeBaseActivity does for its JsCallback requests.
 */
public class JsCallbackDispatcher {

    private static final String TAG = "JsCallbackDispatcher";

    /**
     * Opens the URL as a new page, on the UI thread.
     */
    public static void loadWebUrl(HomeBaseActivity activity, String url) {
        activity.runOnUiThread(() -> activity.addWebView(url));
    }

    public static void payRequest(HomeBaseActivity activity, String pay) {
        // The pay string is loaded as a URL, like any other page.
        activity.loadWebUrl(pay);
    }

    public static void finishRequest(HomeBaseActivity activity) {
        activity.finish();
    }

    public static void shareRequest(HomeBaseActivity activity, String shareInfo) {
        activity.jsShare(shareInfo);
    }

    public static void weChatLogin(HomeBaseActivity activity) {
        activity.getPresenter().sendWeChatAuth();
    }

    public static void doubleArgCall(HomeBaseActivity activity, String arg1, String arg2) {
        // Only logs its two arguments and changes nothing.
        Log.d(TAG, "doubleArgCall: " + arg1 + ", " + arg2);
    }

    public static void bridgeCall(HomeBaseActivity activity, String callback) {
        // Cookie script injection is posted to the UI thread, the thread a WebView must be used
        // on.
        activity.runOnUiThread(activity::injectCookieScript);
    }
}

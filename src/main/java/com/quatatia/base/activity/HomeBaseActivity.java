/*
 * Hosts a stack of WebViews inside one FrameLayout and connects their pages to native features:
 * WeChat and Alipay login and payment, Umeng sharing, HMS QR scanning, file choosing, a
 * secondary-display presentation and cache clearing. onCreateContent finds the views and calls
 * loadPage, which either asks HomePresenter for the latest version or loads the saved URL through
 * loadWebUrl. Navigations inside a page pass through HomeWebViewClient.shouldOverrideUrlLoading,
 * which hands special schemes to other apps and pushes ordinary links as a new WebView with
 * addWebView; onBackPressed pops them again. Bridge and SDK callbacks reach the UI either through
 * runOnUiThread or by sending ConStant codes to HomeMessageHandler. The webView field always names
 * the top page, and mainPageLoaded selects which branch loadPage takes.
 */
package com.quatatia.base.activity;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.Presentation;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.hardware.display.DisplayManager;
import android.net.Uri;
import android.net.http.SslCertificate;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;

import com.alipay.sdk.app.AuthTask;
import com.alipay.sdk.app.PayTask;
import com.alipay.sdk.util.H5PayResultModel;
import com.quatatia.base.R;
import com.quatatia.base.permissionUtils.PermissionsUtil;
import com.quatatia.base.util.AppConfig;
import com.quatatia.base.util.CacheUtil;
import com.quatatia.base.util.CertificateUtil;
import com.quatatia.base.util.CookieBridge;
import com.quatatia.base.util.NetworkUtil;
import com.quatatia.base.util.StatusBarUtil;
import com.quatatia.base.util.VersionUtil;
import com.ixdalio.yisuoyun.App;
import com.ixdalio.yisuoyun.appWebCachePool.WebDataHelper;
import com.ixdalio.yisuoyun.data.ConStant;
import com.ixdalio.yisuoyun.permissionUtils.PermissionListener;
import com.ixdalio.yisuoyun.ui.doublewindow.DifferentDislay;
import com.ixdalio.yisuoyun.ui.main.HomePresenter;
import com.ixdalio.yisuoyun.ui.main.HomeView;
import com.ixdalio.yisuoyun.util.IntentUtil;
import com.ixdalio.yisuoyun.util.JSInterface;
import com.huawei.hms.hmsscankit.ScanUtil;
import com.huawei.hms.ml.scan.HmsScan;
import com.huawei.hms.ml.scan.HmsScanAnalyzerOptions;
import com.tencent.bugly.crashreport.CrashReport;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.umeng.commonsdk.UMConfigure;
import com.umeng.commonsdk.statistics.common.MLog;
import com.umeng.socialize.PlatformConfig;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;

import alipay.PayResult;

import callback.JsCallback;
import callback.JsCallbackDispatcher;

import download.DownloadListener;

import event.MessageEvent;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import okhttp3.CacheControl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

import basepresenter.BasePresenter;

import org.greenrobot.eventbus.EventBus;

/**
 * Subclasses supply only onActivityInit. As the HomeView, this activity receives presenter results
 * such as loadWebUrl and startAlipayAuth, and as the JS callback target it receives calls from
 * pages through JSInterface.
 */
public abstract class HomeBaseActivity extends BaseActivity implements JSInterface.JSCallback, JsCallback, HomeView, View.OnClickListener {
    /**
     * Used as a page stack: the last child is the visible page, addWebView appends to it and
     * onBackPressed removes the top child.
     */
    private FrameLayout contentPanel;
    /**
     * Shown when loadPage finds no network on the normal branch; a click on it runs loadPage again
     * through onClick.
     */
    private LinearLayout netErrorLayout;
    private LinearLayout serverErrorLayout;
    /**
     * The top WebView in contentPanel. addWebView replaces it, onBackPressed resets it to the page
     * below, and handler cases, script injection and scan results all act on it.
     */
    private WebView webView;
    private HomePresenter presenter;

    /**
     * Records each URL pushed by addWebView. It is cleared when a home-path URL resets the stack,
     * and onBackPressed trims it but never below one entry.
     */
    private List<String> historyUrls;
    /**
     * Set when the page opens a file chooser and consumed in onActivityResult for request 606,
     * where it is set back to null after each result.
     */
    private ValueCallback<Uri[]> fileCallback;

    /**
     * Time of the last back press that showed the exit toast; a second press within 2000 ms of it
     * finishes the activity.
     */
    private long lastBackPressTime;

    /**
     * Set to true by any main-frame load error and never reset here, so from then on every
     * navigation in shouldOverrideUrlLoading checks the network.
     */
    private boolean hasLoadError = false;

    // 微信参数与支付
    private String wxCode;
    private String wxProgramUrl;
    private String wxProgramBackUrl;
    private String alipayUrl;
    private String wechatMsgUrl;
    /**
     * Filled by jsDualScreen from the key mScreenUrl and read by the DOUBLE_SCRENN_UI handler
     * case.
     */
    private String dualScreenUrl = null;
    /**
     * Parsed from the saved URL in loadPage. addWebView compares its host against each new page
     * before exposing native interfaces, and the payment-check interception sends it as the
     * Referer header.
     */
    private String referer = null;
    /**
     * Name of the page's JavaScript function that receives the scan result; jsScan stores it and
     * onActivityResult calls it.
     */
    private String scanCallback;
    private String parameterTransfer;
    /**
     * The string "undefined" means no pending target. jsBack stores a URL here, and onBackPressed
     * pushes that URL after popping a page and then resets it to "undefined".
     */
    private String jsBackUrl = "undefined";

    /**
     * Replaced by a fresh WebDataHelper on every addWebView, so shouldInterceptRequest in every
     * WebView uses the instance built last.
     */
    private WebDataHelper resourceCache;
    private SharedPreferences preferences;
    /**
     * Guard flags so onResume, which runs on each return to the activity, registers the receiver
     * only once; unregisterWxReceiver clears both flags.
     */
    private boolean wxReceiverRegistered = false;
    private boolean dualScreenReceiverRegistered = false;
    private static final String TAG = "HomeBaseActivity:";
    /**
     * A single presentation is created on first use and then reused. It is dismissed in onDestroy
     * and on the confirmed exit in onBackPressed.
     */
    private Presentation presentation;

    /**
     * The initializer creates a handler and onCreateContent creates another one. Both are made on
     * the main thread, so the handler runs its messages on the main looper.
     */
    private HomeMessageHandler handler = new HomeMessageHandler(this);

    /**
     * true selects loadPage's normal branch, which wraps the saved URL with buildAdminUrl; false
     * selects the fallback branch. REQUEST_TIMEOUT and SERVER_EXCEPTION set it to false, while
     * NETWORK_ANOMALY and AUTOMATIC_REFRESH set it to true.
     */
    private boolean mainPageLoaded = true;

    /**
     * handleAlipayResult writes this before posting a show method, so the toast reads the message
     * for the latest result.
     */
    private String payResultMessage = "";

    /*****************************友盟分享**********************/
    private UMImage shareThumb;
    /**
     * 分享标题
     */
    private String shareTitle;
    /**
     * 分享图标
     */
    private String shareIconUrl;
    /**
     * 分享描述
     */
    private String shareDesc;
    /**
     * 分享链接
     */
    private String shareLink;
    /**
     * 分享平台
     */

    private String sharePlatform;

    /**
     * Runs from the positive dialog button in jsCookieClear. It clears the app caches directly,
     * then sends WEB_COOKIE_CLEAR so the WebView cache is cleared by the handler. The toast shows
     * totalCache, the size measured when the dialog was built, not the size after clearing.
     */
    private void clearCacheConfirmed(String totalCache, DialogInterface dialogInterface, int i) {
        CacheUtil.clearCache(getApplicationContext());
        CacheUtil.clearCacheDirs(getApplicationContext());
        handler.sendEmptyMessage(ConStant.WEB_COOKIE_CLEAR);
        showToast("清理无用缓存成功，当前app缓存状态：" + totalCache);
    }

    private static void dismissDialog(DialogInterface dialogInterface, int i) {
        dialogInterface.dismiss();
    }

    /**
     * Creates the HomePresenter on the first call and returns that same instance on later calls.
     */
    @Override
    public HomePresenter getPresenter() {
        if (presenter == null) {
            presenter = new HomePresenter(this);
        }
        return presenter;
    }

    @Override
    public BasePresenter getBaseHelper() {
        return super.getBaseHelper();
    }

    /**
     * Reports the numeric version code, converted to a string, as the app version along with the
     * package name to CrashReport.
     */
    public void initBugly() {
        CrashReport.UserStrategy strategy = new CrashReport.UserStrategy(getApplicationContext());
        strategy.setAppVersion(String.valueOf(VersionUtil.getVersionCode(getApplicationContext())));
        strategy.setAppPackageName(getApplicationContext().getPackageName());
        CrashReport.initCrashReport(getApplicationContext(), "YOUR_BUGLY_APP_ID", false, strategy);
        Log.d("jdoe:", "initBugly: onSeccuss");
    }

    /**
     * Does nothing unless both the key and the channel are non-empty.
     */
    public void initUmengIfReady(String mUMengAppKey, String channel) {
        if (!TextUtils.isEmpty(mUMengAppKey) && !TextUtils.isEmpty(channel)) {
            initUmengAndShare(mUMengAppKey, channel);

        }
    }

    /**
     * Sets the WeChat platform keys before any share, pre-initializes right away and runs the full
     * initUmeng 3000 ms later. new Handler() binds to the calling thread's looper, so this must be
     * called on a thread that has one, such as the main thread.
     */
    public void initUmengAndShare(String mUMengAppKey, String channel) {
        // 微信 appid appsecret
        PlatformConfig.setWeixin(AppConfig.getInstance(this).getWeChatAppId(), AppConfig.getInstance(this).getWeChatSecret());
        PlatformConfig.setWXFileProvider("com.tencent.sample2.fileprovider");

        UMConfigure.preInit(getApplicationContext(), mUMengAppKey, "Umeng");
        new Handler().postDelayed(() -> initUmeng(mUMengAppKey, channel), 3000);
    }

    /**
     * Passed as the callback to every ShareAction in this activity. Only onResult switches to the
     * UI thread before showing its toast; onError and onCancel call showToast directly.
     */
    private UMShareListener shareListener = new UMShareListener() {

        /**
         * 分享开始的回调
         *
         * @param platform 平台类型
         */
        @Override
        public void onStart(SHARE_MEDIA platform) {
        }

        /**
         * 分享成功的回调
         *
         * @param platform 平台类型
         */
        @Override
        public void onResult(SHARE_MEDIA platform) {
            // The toast is posted to the UI thread because the share SDK's thread for this
            // callback is not fixed here.
            runOnUiThread(this::showShareSuccess);
        }

        private void showShareSuccess() {
            showToast("分享成功啦");

        }

        /**
         * 分享失败的回调
         *
         * @param platform 平台类型
         * @param t        错误原因
         */
        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {
            // The toast and log include the platform and the throwable's toString text.
            showToast(platform + " 分享失败啦:" + t);
            MLog.d("分享失败啦错误信息：:----" + t);
        }

        /**
         * 分享取消的回调
         *
         * @param platform 平台类型
         */
        @Override
        public void onCancel(SHARE_MEDIA platform) {
            showToast(platform + " 分享取消了");

        }
    };

    private WxCodeReceiver wxCodeReceiver;

    /**
     * 定义广播
     */
    public class WxCodeReceiver extends BroadcastReceiver {

        /**
         * The constructor is private, so only this activity creates the receiver, which
         * registerWxReceiver does for the action it registers.
         */
        private WxCodeReceiver() {
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            // The receiver acts only while the WX_CODE flag wxCodeI is false; jsExitLogin writes
            // false back to it.
            SharedPreferences wxCodeSp = getSharedPreferences("WX_CODE", MODE_PRIVATE);
            boolean wxCodeI = wxCodeSp.getBoolean("wxCodeI", false);
            if (!wxCodeI) {
                SharedPreferences sharedPreferences = getApplicationContext().getSharedPreferences("WX_SP", Context.MODE_PRIVATE);
                String string = sharedPreferences.getString("code", "");
                setWxCode(string);
                //获取透传值
                setPreferences(getApplicationContext().getSharedPreferences("parametertransferSp", Context.MODE_PRIVATE));
                setParameterTransfer(preferences.getString("parameter_transfer", ""));
                Log.e(getLogTag(), "-------code--------" + wxCode);

                // The code read from WX_SP and the pass-through value read from
                // parametertransferSp both go to the presenter, which exchanges them for an access
                // token. If either key is missing, an empty string is sent.
                presenter.loadAccessTokenInfo(wxCode, getParameterTransfer());
            }
        }
    }

    private void launchMiniProgram(String path, String backUrl) {
        // App.wxApi is a shared static; it is created here when null, so later calls reuse it.
        if (App.wxApi == null) {
            App.wxApi = WXAPIFactory.createWXAPI(this, AppConfig.getInstance(this).getWeChatAppId(), true);
            Log.e(TAG, "weChatProjectSmall: 微信对象为空，重新注册");
        }

        // Stops with a toast when WeChat is not installed, before any request is built.
        if (App.wxApi != null && !App.wxApi.isWXAppInstalled()) {
            showToast("请先安装微信", Toast.LENGTH_LONG);
            return;
        }
        // Both the configured mini-program id and the path must be non-empty; otherwise only the
        // error toast is shown.
        if (!TextUtils.isEmpty(AppConfig.getInstance(this).getMiniProgramId()) && !TextUtils.isEmpty(path)) {
            WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
            req.userName = AppConfig.getInstance(this).getMiniProgramId();
            req.path = path;
            //可选打开 开发版，体验版和正式版
            req.miniprogramType = WXLaunchMiniProgram.Req.MINIPTOGRAM_TYPE_RELEASE;
            App.wxApi.sendReq(req);
            // The back URL is loaded right after the request is sent and does not wait for the
            // mini program to return. loadWebUrl is posted to the UI thread.
            if (!TextUtils.isEmpty(getWxProgramBackUrl())) {
                if (getWxProgramBackUrl().startsWith("http://") || getWxProgramBackUrl().startsWith("https://")) {
                    runOnUiThread(this::loadWxProgramBackUrl);
                }
            }
        } else {
            showToast("订单数据异常");
        }
    }

    public void scan(View view) {

    }


    /**
     * Shares a fixed link with a fixed title and the launcher icon to a WeChat chat through
     * shareListener.
     */
    public void shareWeixin(View view) {
        //分享链接
        UMWeb umWeb = new UMWeb("https://www.baidu.com");
        umWeb.setTitle("测试");
        umWeb.setDescription("测试分享");
        umWeb.setThumb(new UMImage(this, R.mipmap.ic_launcher));
        new ShareAction(this).withMedia(umWeb).setPlatform(SHARE_MEDIA.WEIXIN).setCallback(shareListener).share();
    }

    /**
     * Despite its name, this puts a fixed URL on the secondary display through showDualScreen and
     * does not share anything.
     */
    public void shareWeixinCircle(View view) {
        showDualScreen("https://blog.example/article/1");
    }


    public void shareQQ(View view) {

    }

    public static String getLogTag() {
        return TAG;
    }



    /**
     * Called at the end of onCreateContent, after the views are bound and loadPage has started.
     */
    public abstract void onActivityInit(Bundle bundle);


    /**
     * Builds a call with the user key as a single-quoted argument. For example, method "onData"
     * and key "abc" give javascript:onData('abc'). evaluateJavascript needs the UI thread, which
     * is why onPushMethod posts this call.
     */
    private void callJsFunction(String method) {
        getWebView().evaluateJavascript("javascript:" + method + "(" + "'" + AppConfig.getInstance(this).getUserKey() + "'" + ")", null);
    }

    /**
     * The argument is ignored. Each call writes 1 to a GPIO control file through a sh process, and
     * any exception is only logged.
     */
    @Override
    public void jsOpenCashBox(String cashBox) {
        Log.e(TAG, "jsOpenCashBox: 成功调用钱箱");
        try {
            // The command is written to the shell's stdin and the stream is closed, which ends the
            // input so sh runs the echo and exits.
            Process shell = Runtime.getRuntime().exec("sh");
            shell.getOutputStream().write("echo 1 > /sys/class/neostra_gpioctl/dev/gpioctl \n".getBytes());
            shell.getOutputStream().flush();
            shell.getOutputStream().close();
        } catch (Exception e) {
            Log.d(TAG, "OpenCashBox: 钱箱异常");
        }
    }

    private void bindClickListeners() {
        netErrorLayout.setOnClickListener(this);
        serverErrorLayout.setOnClickListener(this);
    }

    @Override
    public void onCreateContent(Bundle savedInstanceState) {
        setContentView(R.layout.activity_home_base);
        StatusBarUtil.setStatusBarMode(this, true);
        contentPanel = findViewById(R.id.content_panel);
        netErrorLayout = findViewById(R.id.net_error_layout);
        serverErrorLayout = findViewById(R.id.server_error_layout);

        // Starts empty on every creation; nothing is restored from savedInstanceState.
        historyUrls = new ArrayList<>();

        bindClickListeners();

        // Replaces the handler built by the field initializer, so messages sent from here on go to
        // this instance.
        handler = new HomeMessageHandler(this);

        // Loads the first page before the subclass hook runs, so onActivityInit sees the load
        // already under way.
        loadPage();

        onActivityInit(savedInstanceState);
    }

    private void triggerBackPress() {
        onBackPressed();
    }

    @Override
    public void jsBack(String goBack) {
        if (!NetworkUtil.isNetworkAvailable(HomeBaseActivity.this) && !goBack.contains(ConStant.HOME_URL_PATH)) {
            Log.e(TAG, "jsBack: 无网络之处理，到此1号标记");
        } else {
            jsBackUrl = goBack;
            Log.e(TAG, "jsBack: " + jsBackUrl);
            Log.e(TAG, "jsBack: 二号标记");
            // The back press goes through onBackPressed, so if the top WebView can still go back
            // within its own history, it navigates back and jsBackUrl stays pending for a later
            // pop.
            runOnUiThread(this::triggerBackPress);
        }
    }

    /**
     * Registers the WeChat API with the configured app id, creating one with that id first when
     * the argument is null.
     */
    public void registerWeChatApp(IWXAPI wxApi) {
        if (wxApi == null) {
            wxApi = WXAPIFactory.createWXAPI(this, AppConfig.getInstance(this).getWeChatAppId(), true);
            Log.e(TAG, "weChatAuth: 微信对象为空，重新注册");
        }
        wxApi.registerApp(AppConfig.getInstance(this).getWeChatAppId());
    }

    /**
     * Request code 5400 is matched in onRequestPermissionsResult, which opens the scanner only
     * when both camera and storage are granted.
     */
    public void requestScanPermissions() {
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE}, 5400);
    }

    /**
     * Asks for four permissions through PermissionsUtil; the granted and denied callbacks do
     * nothing.
     */
    public void requestStoragePermissions() {
        PermissionsUtil.getInstance().requestPermissions(this, new PermissionListener() {
                    @Override
                    public void permissionGranted(String[] grantedPermission) {

                    }

                    @Override
                    public void permissionDenied(String[] deniedPermission) {

                    }
                },
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.CAMERA,
                Manifest.permission.READ_PHONE_STATE);
    }


    public void setWxCode(String wxCode) {
        this.wxCode = wxCode;
    }

    /**
     * Looks only at presentation-category displays. Exactly one is needed: with zero displays
     * nothing happens, and with more than one only a log entry is written.
     */
    public void showDualScreen(String url) {
        DisplayManager displayManager = (DisplayManager) getSystemService(Context.DISPLAY_SERVICE);
        Display[] displays = displayManager.getDisplays(DisplayManager.DISPLAY_CATEGORY_PRESENTATION);
        if (displays.length > 1) {
            Log.e(TAG, "setCustomerProductList: 小屏弹窗超出数量，会造成返回的时候程序奔溃");
            return;
        }
        if (displays.length == 0) {
            return;
        }
        // An existing presentation is shown again, and its constructor URL is not changed. The url
        // only reaches DifferentDislay when the presentation is first created.
        Display showToSecondDisplay = displays[0];
        // 如果实例化了就不需要新建了
        if (presentation != null) {
            Log.e(TAG, "setCustomerProductList");
            presentation.show();
        } else {
            Log.e(TAG, "setCustomerProductList: 双屏实例为空启用初始化！");
            presentation = new DifferentDislay(HomeBaseActivity.this, showToSecondDisplay, url);
            presentation.show();
        }
        // Every call that reaches a display posts the URL on the default EventBus with code
        // DOUBLE_SCRENN_UI, including when the presentation is reused.
        EventBus.getDefault().post(new MessageEvent(ConStant.DOUBLE_SCRENN_UI, url));
    }

    public void setWxProgramBackUrl(String wxProgramBackUrl) {
        this.wxProgramBackUrl = wxProgramBackUrl;
    }

    public void setWxProgramUrl(String wxProgramUrl) {
        this.wxProgramUrl = wxProgramUrl;
    }

    public void setAlipayUrl(String alipayUrl) {
        this.alipayUrl = alipayUrl;
    }

    public void setWechatMsgUrl(String wechatMsgUrl) {
        this.wechatMsgUrl = wechatMsgUrl;
    }

    public void setParameterTransfer(String parameterTransfer) {
        this.parameterTransfer = parameterTransfer;
    }

    public void setPreferences(SharedPreferences preferences) {
        this.preferences = preferences;
    }

    public void setDualScreenUrl(String dualScreenUrl) {
        this.dualScreenUrl = dualScreenUrl;
    }

    @Override
    public void jsScan(String scan) {
        scanCallback = scan;
        Log.e(TAG, "jsScan: " + scanCallback);
        requestScanPermissions();
    }

    public void setReferer(String referer) {
        this.referer = referer;
    }

    /**
     * 初始化友盟
     *
     * @param mUMengAppKey
     * @param channel
     */
    private void initUmeng(String mUMengAppKey, String channel) {
        // Completes the Umeng setup as a phone-type device with the given channel;
        // initUmengAndShare schedules this call 3000 ms after preInit.
        UMConfigure.init(getApplicationContext(), mUMengAppKey, "Umeng", UMConfigure.DEVICE_TYPE_PHONE, channel);
        Log.e(getLogTag(), "initUmeng: 走入友盟初始化");
    }

    @Override
    public void onUnusedCallback(String localUserkey) {
    }

    @Override
    public void h5AppWxProgram(String result) {
        Log.d(getLogTag(), "h5AppWxProgram:执行至此------------------------------- " + result);

        // If parsing fails, the exception is printed and the previously stored URLs remain, so the
        // check below can launch with the URL from an earlier call.
        try {
            JSONObject json = new JSONObject(result);
            setWxProgramUrl(json.optString("h5AppWxProgramUrl"));
            setWxProgramBackUrl(json.optString("h5AppWxProgramBackUrl"));
            Log.d(getLogTag(), "h5AppWxProgramUrl: " + json.optString("h5AppWxProgramUrl"));
            Log.d(getLogTag(), "h5AppWxProgramBackUrl: " + getWxProgramBackUrl());
        } catch (Exception e) {
            e.printStackTrace();
        }

        // An empty mini-program URL, for example from {} input, skips the launch.
        if (!TextUtils.isEmpty(getWxProgramUrl())) {
            launchMiniProgram(getWxProgramUrl(), getWxProgramBackUrl());
        }

    }

    /**
     * Passes the status as a string extra, so a status of 2 arrives as "2", together with the
     * upgrade URL. NEW_TASK is set on the intent.
     */
    public void openUpgradePage(int status, String urlUpgrade) {

        Intent intent = new Intent(this, UpgradeActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        String upgradeStatus = String.valueOf(status);
        intent.putExtra("status", upgradeStatus);
        intent.putExtra("urlUpgrade", urlUpgrade);
        Log.e(getLogTag(), "upgrade: " + upgradeStatus + urlUpgrade);
        startActivity(intent);
    }

    @Override
    public void jsShare(String shareInfo) {
        // A parse failure is caught and printed, and nothing is shared.
        try {
            JSONObject json = new JSONObject(shareInfo);
            shareTitle = json.optString("shareTitle");
            shareDesc = json.optString("shareDesc");
            shareLink = json.optString("shareLink");
            sharePlatform = json.optString("sharePlatform");
            shareIconUrl = json.optString("shareIconUrl");
            Log.e(TAG, "sharePlatform: " + sharePlatform);
            Log.e(TAG, "shareLink: " + shareLink);

            if (TextUtils.isEmpty(shareTitle)) {
                shareTitle = "前端没有传值";
                Log.e(TAG, "标题为空 ");

            }
            if (TextUtils.isEmpty(shareDesc)) {
                shareDesc = "前端没有传值";

                Log.e(TAG, "描述为空");

            }
            // Missing, empty or "undefined" links, and one specific placeholder jump link, are
            // replaced with the default shop link.
            if (shareLink == null || shareLink.isEmpty() || shareLink.equals("undefined")
                    || shareLink.equals("/api/000_empty_jump.html?jump_type=51&id_public_agent_info=99101&id_public_user_info=3862&id_public_goods_info=&place_code=wxfx_0001")) {

                shareLink = "http://shop.example/";

                Log.e(TAG, "http://shop.example/");
            }
            // With no usable platform the share goes to a WeChat chat, which is the first branch
            // of shareWebLink.
            if (sharePlatform == null || sharePlatform.isEmpty() || sharePlatform.equals("undefined")) {
                sharePlatform = "weixin";
                Log.e(TAG, "类型为空 ");

            }
            // This thumbnail is set again in shareWebLink, which rebuilds it from shareIconUrl.
            if (shareIconUrl == null || shareIconUrl.isEmpty() || shareIconUrl.equals("undefined")) {
                Log.e(TAG, "照片为空");

                shareThumb = new UMImage(this, R.mipmap.ic_launcher);
                Log.e(TAG, "图片！");


            }

            // The share is posted to the UI thread because ShareAction opens UI and this bridge
            // call may arrive on another thread.
            runOnUiThread(this::shareWebLink);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * 显示分享链接
     */
    private void shareWebLink() {
        //分享链接
        UMWeb umWeb = new UMWeb(shareLink);
        // Reads the fields that jsShare just filled, so it must run after jsShare.
        umWeb.setTitle(shareTitle);
        umWeb.setDescription(shareDesc);

        // Starts with the launcher icon and switches to the remote icon URL only when one was
        // given. An "undefined" icon URL is non-empty, so it is passed on as an image URL.
        shareThumb = new UMImage(this, R.mipmap.ic_launcher);
        if (!TextUtils.isEmpty(shareIconUrl)) {
            shareThumb = new UMImage(this, shareIconUrl);
            Log.e(TAG, "图片！");
        }

        umWeb.setThumb(shareThumb);
        // Only "weixin" and "weixin_wxcircle" lead to a share; any other platform value does
        // nothing.
        if ("weixin".equals(sharePlatform)) {
            SHARE_MEDIA shareType = SHARE_MEDIA.WEIXIN;
            new ShareAction(this).withMedia(umWeb).setPlatform(shareType).setCallback(shareListener).share();
        } else if ("weixin_wxcircle".equals(sharePlatform)) {
            SHARE_MEDIA shareType = SHARE_MEDIA.WEIXIN_CIRCLE;
            new ShareAction(this).withMedia(umWeb).setPlatform(shareType).setCallback(shareListener).share();
        }
    }

    @Override
    public void jsPushKey(String key) {
        Log.e(TAG, "jsPushKey: 开始调用");
        try {
            JSONObject json = new JSONObject(key);
            String idSns = json.optString("id_sns");
            Log.e(TAG, "jsPushKey: " + idSns);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void jsDualScreen(String dualScreen) {
        Log.e(TAG, "jsDualScreen: 传递双屏数据:" + dualScreen);
        try {
            JSONObject json = new JSONObject(dualScreen);
            dualScreenUrl = json.optString("mScreenUrl");
            Log.e(TAG, "jsDualScreen: " + dualScreenUrl);
            handler.sendEmptyMessage(ConStant.DOUBLE_SCRENN_UI);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 退出登录
     */

    @Override
    public void jsExitLogin(String exitLogin) {
        // Clears the login state at once: it empties the stored pass-through value, resets the
        // WeChat code flag so WxCodeReceiver acts again, and sets the saved URL to "undefined" so
        // the next loadPage goes through the version check. The heavier cleanup waits for
        // EXIT_LOGIN.
        SharedPreferences preferences = getApplicationContext().getSharedPreferences("parametertransferSp", Context.MODE_PRIVATE);
        // Passes null to setUserInfo before the further AppConfig clears below.
        AppConfig.getInstance(this).setUserInfo(null);

        SharedPreferences.Editor parametertransferSpEdit = preferences.edit();
        parametertransferSpEdit.putString("parameter_transfer", "");
        parametertransferSpEdit.apply();
        SharedPreferences wxCodeSp = getApplicationContext().getSharedPreferences("WX_CODE", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = wxCodeSp.edit();
        edit.putBoolean("wxCodeI", false);

        edit.apply();

        // The string "undefined" is treated as "no saved URL" by both branches of loadPage.
        AppConfig.getInstance(this).setSavedUrl("undefined");
        AppConfig.getInstance(this).clearLoginInfo();

        AppConfig.getInstance(this).clearUserData();
        CacheUtil.clearCache(getApplicationContext());
        Log.e(TAG, "jsExitLogin: clearcookie");
        Toast toast = Toast.makeText(this, "即将抹除用户操作痕迹，注销后您将无法接收到消息通知，请您重新进入应用。",
                Toast.LENGTH_LONG);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
        // The 5000 ms delay lets the long toast show before the EXIT_LOGIN case clears data and
        // reloads the first page.
        handler.sendEmptyMessageDelayed(ConStant.EXIT_LOGIN, 5000);
    }

    /**
     * Pushes a new page on top of contentPanel. A URL containing the home path first empties the
     * stack, so the home page always starts a fresh stack.
     */
    public void addWebView(String url) {
        if (url.contains(ConStant.HOME_URL_PATH)) {
            Log.e(TAG, "addWeb: 走到此处");
            historyUrls.clear();
            // Each old WebView's destroy is posted instead of called, so it runs only after
            // removeAllViews below has detached it.
            for (int i = 0; i < contentPanel.getChildCount(); i++) {
                contentPanel.post(((WebView) contentPanel.getChildAt(i))::destroy);
            }
            contentPanel.removeAllViews();
        }
        // 添加一个新的WebView
        WebView webView = new WebView(getApplicationContext());
        // The height is the screen height in pixels, measured once when the page is created.
        FrameLayout.LayoutParams params_web = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, getScreenHeight(this));
        webView.setLayoutParams(params_web);

        webView.setWebViewClient(new HomeWebViewClient());
        webView.setWebChromeClient(new HomeWebChromeClient());

        webView.setDownloadListener(new DownloadListener(this));
        // Cookies, including third-party ones, are accepted; the second setting applies to this
        // WebView only.
        CookieManager.getInstance().setAcceptCookie(true);
        CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);
        // 添加userAgent
        String ua = webView.getSettings().getUserAgentString();
        webView.getSettings().setUserAgentString(ua + "ExampleAppForUserAgent");

        // 只有与首页同一主机的页面才能调用原生接口
        if (referer != null && TextUtils.equals(Uri.parse(url).getHost(), Uri.parse(referer).getHost())) {
            // Native interfaces are added only when the page host equals the referer host. For
            // example, with referer and url both on host H, JSInterface and getWebCookie are
            // exposed; a URL on another host, or a null referer, gets neither.
            webView.addJavascriptInterface(new JSInterface().setJsCallback(this), "JSInterface");

            // 设置WebView中的关键的Java方法提供给JavaScript交互
            CookieBridge cookieGet = new CookieBridge(this);
            cookieGet.setLoginListener(jsLoginListener);
            webView.addJavascriptInterface(cookieGet, "getWebCookie");
        }

        // Enables JavaScript, DOM storage and databases with paths in the app cache dir. The cache
        // mode is then LOAD_DEFAULT when online and LOAD_CACHE_ELSE_NETWORK when offline, decided
        // once when the page is created.
        WebSettings webSettings = webView.getSettings();

        // 设置 WebView 是否支持 JavaScript 脚本。默认为 false
        webSettings.setJavaScriptEnabled(true);

        // 设置是否允许 WebView 使用 DOM storage API。默认值 false。
        webSettings.setDomStorageEnabled(true);

        // 是否允许应用程序使用数据库
        webSettings.setDatabaseEnabled(true);

        // 设置数据库文件路径
        webSettings.setDatabasePath(getApplicationContext().getCacheDir().getAbsolutePath());

        // 设置应用缓存文件路径
        webSettings.setAppCachePath(getApplicationContext().getCacheDir().getAbsolutePath());

        // 配置缓存使用策略：在可用情况下根据“headers”的“Cache”规则决定
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        // 设置WebView属性
        if (NetworkUtil.isNetworkAvailable(this)) {
            webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        } else {
            webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        }

        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);// 设置页面自适应屏幕大小

        // 是否使用 WebView 加载的页面加载 JavaScript 允许打开窗口
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);

        // 设置混合模式：如果是HTTPS请求，则HTTPS内容和HTTP内容都被加载
        webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);

        // 是否使用 WebView 加载的页面支持缩放
        webSettings.setSupportZoom(true);

        // Replaced on every push, so all open WebViews share whichever helper was created last.
        resourceCache = new WebDataHelper();
        // Loading starts before the view is attached, and the new view becomes the current webView
        // right after.
        webView.loadUrl(url);
        this.webView = webView;
        // historyUrls grows by one entry for each push, matching the child added to contentPanel
        // below.
        historyUrls.add(url);

        // 添加到父布局
        contentPanel.addView(webView);

    }

    /**
     * Receives the key from CookieBridge and forwards it to the presenter's login-message request.
     */
    private CookieBridge.LoginListener jsLoginListener = new CookieBridge.LoginListener() {
        @Override
        public void onLoginMessage(String key) {
            Log.d("jdoe:", "msg_type_login-->" + key);
            presenter.requestLoginMessage(key);

        }
    };

    /**
     * Returns heightPixels from the context's display metrics; addWebView uses it as a fixed page
     * height.
     */
    public static int getScreenHeight(Context context) {
        DisplayMetrics display = context.getResources().getDisplayMetrics();
        return display.heightPixels;
    }

    public String getWxCode() {
        return wxCode;
    }

    public SharedPreferences getPreferences() {
        return preferences;
    }


    /**
     * Holds only a weak reference, so it skips messages once the activity is collected. Each case
     * removes any pending messages with its own code, so duplicate messages already queued do not
     * repeat the work.
     */
    public final class HomeMessageHandler extends Handler {
        private final WeakReference<HomeBaseActivity> activityRef;

        private HomeMessageHandler(HomeBaseActivity homeBaseActivity) {

            this.activityRef = new WeakReference<>(homeBaseActivity);
        }

        @Override
        public void handleMessage(Message msg) {
            // super.handleMessage is called before the switch and does nothing beyond the base
            // Handler behavior.
            HomeBaseActivity activity = activityRef.get();
            super.handleMessage(msg);

            if (activity != null) {
                switch (msg.what) {
                    // Sent when a main-frame error happens offline. It forces loadPage's normal
                    // branch and tries again.
                    case ConStant.NETWORK_ANOMALY:
                        mainPageLoaded = true;
                        Log.i(TAG, "handleMessage: 本机网络异常～");
                        loadPage();
                        handler.removeMessages(ConStant.NETWORK_ANOMALY);

                        break;
                    // msg.obj is the result map from startAlipayAuth. Only status "9000" together
                    // with result code "200" counts as success, and the Alipay user id then goes
                    // to presenter.loadUserInfo.
                    case ConStant.ALIPAY_SDK_AUTH_FLAG:
                        Map<String, String> value = (Map<String, String>) msg.obj;
                        PayResult payResult = new PayResult(value, true);
                        String resultStatus = payResult.getResultStatus();

                        if (TextUtils.equals(resultStatus, "9000") && TextUtils.equals(payResult.getResultCode(), "200")) {
                            // 授权成功，交给后端处理
                            Log.e(TAG, "支付宝授权成功: " + payResult);
                            String aliPayUid = payResult.getUserId();
                            presenter.loadUserInfo(aliPayUid);


                        } else {
                            // 其他状态值则为授权失败
                            showToast("支付宝授权失败");
                        }

                        handler.removeMessages(ConStant.ALIPAY_SDK_AUTH_FLAG);

                        break;

                    // The presenter side stores alipayUrl through setAlipayUrl before sending this
                    // code; the case simply loads it.
                    case ConStant.ALIPAYMSGSERVER:
                        Log.e(TAG, "支付宝的URL:" + alipayUrl);
                        loadWebUrl(alipayUrl);
                        handler.removeMessages(ConStant.ALIPAYMSGSERVER);

                        break;
                    // Runs on the main thread for jsDualScreen, using the dualScreenUrl stored
                    // there.
                    case ConStant.DOUBLE_SCRENN_UI:
                        showDualScreen(dualScreenUrl);
                        handler.removeMessages(ConStant.DOUBLE_SCRENN_UI);
                        break;
                    // Fires only when a page has been loading for more than 12000 ms, because
                    // onPageFinished removes the pending timeout. It switches loadPage to its
                    // fallback branch.
                    case ConStant.REQUEST_TIMEOUT:
                        mainPageLoaded = false;
                        showToast("请求超时～");
                        Log.e(TAG, "handleMessage: 请求超时");
                        handler.removeMessages(ConStant.REQUEST_TIMEOUT);
                        break;
                    // 服务器走丢了
                    case ConStant.SERVER_EXCEPTION:
                        // Shows the server error layout, whose click retries loadPage; the
                        // shouldOverrideUrlLoading permission-denied check also sends this code.
                        mainPageLoaded = false;

                        Log.e(TAG, "handleMessage: 服务器走丢了");

                        if (serverErrorLayout != null) {
                            serverErrorLayout.setVisibility(View.VISIBLE);
                        }
                        handler.removeMessages(ConStant.SERVER_EXCEPTION);
                        break;
                    // Only sets mainPageLoaded to true; no page is reloaded here.
                    case ConStant.AUTOMATIC_REFRESH:
                        mainPageLoaded = true;
                        Log.e(TAG, "handleMessage: 长时间不操作，刷新");
                        handler.removeMessages(ConStant.AUTOMATIC_REFRESH);
                        break;
                    case ConStant.WECHATMSGSERVER:
                        Log.e(TAG, "handleMessage:WECHATMSGSERVER " + referer);
                        loadWebUrl(wechatMsgUrl);
                        handler.removeMessages(ConStant.WECHATMSGSERVER);
                        break;
                    // clearCache(true) also deletes disk files, and WebView's cache is per
                    // application, so this clears it for every page in the stack.
                    case ConStant.WEB_COOKIE_CLEAR:
                        Log.e(TAG, "清除webView缓存");
                        webView.clearCache(true);
                        handler.removeMessages(ConStant.WEB_COOKIE_CLEAR);
                        break;
                    // Runs 5000 ms after jsExitLogin. It clears the WebView, app and network
                    // caches, runs pm clear for this package, deletes the two WebView databases,
                    // and finally calls loadPage, which finds no saved URL.
                    case ConStant.EXIT_LOGIN:
                        Log.e(TAG, "注销登录");
                        webView.clearCache(true);
                        // 清理无用缓存
                        CacheUtil.clearCache(getApplicationContext());
                        CacheUtil.clearCacheDirs(getApplicationContext());
                        // 清理数据缓存
                        anetwork.channel.cache.CacheManager.clearAllCache();
                        // 清除所有用户数据
                        try {
                            // exec only starts the process; its exit status is not read, and only
                            // an IOException from starting it is caught.
                            Runtime.getRuntime().exec("pm clear " + getApplicationContext().getPackageName());
                            Log.e(TAG, "清除所有用户数据包括文件夹: " + getApplicationContext().getPackageName());
                        } catch (IOException e) {
                            e.printStackTrace();
                        }

                        getApplicationContext().deleteDatabase("webview.db");
                        getApplicationContext().deleteDatabase("webviewCache.db");
                        handler.removeMessages(ConStant.EXIT_LOGIN);
                        showToast("注销成功！");
                        // Because jsExitLogin set the saved URL to "undefined", this loadPage goes
                        // to the presenter's version check.
                        loadPage();

                        break;
                    // Sent from shouldOverrideUrlLoading when a load error was seen and the
                    // network is down; the case reloads through loadPage.
                    case ConStant.PAGE_ERROR:
                        Log.e(TAG, "handleMessage:页面出错！ ");
                        loadPage();
                        handler.removeMessages(ConStant.PAGE_ERROR);
                        break;
                    default:
                        break;
                }
            }
        }
    }

    /***
     * 加载主界面
     */
    private void loadPage() {
        //  本地网络 1 号 标记
        if (mainPageLoaded) {
            // In the normal branch, being offline shows the network error layout and loads
            // nothing.
            if (!NetworkUtil.isNetworkAvailable(HomeBaseActivity.this)) {
                showToast("请检查网络连接");
                netErrorLayout.setVisibility(View.VISIBLE);
            } else {
                netErrorLayout.setVisibility(View.GONE);
                Log.e(TAG, "LodingPage1ss: " + AppConfig.getInstance(this).getSavedUrl());
                // A saved URL equal to "undefined" or empty means no saved page, so the presenter
                // checks the latest version with the user key, or with null when the key is empty.
                if (AppConfig.getInstance(this).getSavedUrl().equals("undefined") || TextUtils.isEmpty(AppConfig.getInstance(this).getSavedUrl())) {
                    Log.e("e4App())", AppConfig.getInstance(this).getUserKey());
                    if (!TextUtils.isEmpty(AppConfig.getInstance(this).getUserKey())) {
                        presenter.checkLatestVersion(AppConfig.getInstance(this).getUserKey(), "-1");
                    } else {
                        presenter.checkLatestVersion(null, "-1");
                    }
                } else {
                    // With a saved URL, referer is set before the load because addWebView compares
                    // each page host with it.
                    serverErrorLayout.setVisibility(View.GONE);
                    referer = VersionUtil.parseReferer(AppConfig.getInstance(this).getSavedUrl());
                    loadWebUrl(presenter.buildAdminUrl(AppConfig.getInstance(this).getSavedUrl()));
                    Log.e(TAG, "LodingPage1: " + AppConfig.getInstance(this).getSavedUrl());
                }
            }
        } else {
            // In the fallback branch, being offline shows the server error layout instead of the
            // network one.
            if (!NetworkUtil.isNetworkAvailable(HomeBaseActivity.this)) {
                Toast.makeText(HomeBaseActivity.this, "请检查网络连接", Toast.LENGTH_SHORT).show();
                serverErrorLayout.setVisibility(View.VISIBLE);
            } else {
                serverErrorLayout.setVisibility(View.GONE);
                Log.e(TAG, "LodingPage2: " + AppConfig.getInstance(this).getSavedUrl());
                // Unlike the normal branch, the saved URL is loaded as stored, without
                // buildAdminUrl, and referer is not updated.
                if (!AppConfig.getInstance(this).getSavedUrl().equals("undefined") && !TextUtils.isEmpty(AppConfig.getInstance(this).getSavedUrl())) {
                    loadWebUrl(AppConfig.getInstance(this).getSavedUrl());
                    Log.e(TAG, "LodingPage2: " + AppConfig.getInstance(this).getSavedUrl());
                } else {
                    // The user key is passed even when empty, whereas the normal branch passes
                    // null for an empty key.
                    presenter.checkLatestVersion(AppConfig.getInstance(this).getUserKey(), "-1");
                    Log.e(TAG, "异常状况之后的正常路径加载:");
                }

            }
        }

    }

    public WebView getWebView() {
        return webView;
    }

    public LinearLayout getServerErrorLayout() {
        return serverErrorLayout;
    }

    @Override
    public void onResume() {
        super.onResume();
        registerWxReceiver();
    }

    @Override
    public void onStart() {
        super.onStart();

    }

    /**
     * 注册微信授权码广播
     */
    private void registerWxReceiver() {
        // The flag is set before registering, so a second call never registers a second receiver.
        Log.e(TAG, "registerReceiver: " + wxReceiverRegistered);
        if (!wxReceiverRegistered) {
            wxCodeReceiver = new WxCodeReceiver();
            IntentFilter wxFilter = new IntentFilter();
            wxReceiverRegistered = true;

            // Only broadcasts with this action reach WxCodeReceiver.
            wxFilter.addAction("com.android.wxSign.RECEIVED_CODE_WECHAT_SIGN");

            registerReceiver(wxCodeReceiver, wxFilter);
            Log.e(TAG, "registerBoradCast:wxLogin注册了一个广播: ");
        }

    }

    @Override
    public void onDestroy() {
        // Unregisters first, then removes, clears and destroys the current top WebView, then
        // dismisses any presentation.
        super.onDestroy();
        unregisterWxReceiver();
        if (webView != null) {
            contentPanel.removeView(webView);
            webView.removeAllViews();
            webView.destroy();
        }
        if (presentation != null) {
            presentation.dismiss();
            Log.e(TAG, "presentation: dismiss");
        }

    }

    /**
     * 退出是注销注册的广播
     */
    private void unregisterWxReceiver() {
        // Unregisters when either flag is set and then clears both, so a second call does not
        // unregister again.
        Log.e(TAG, "unregisterReceiver: ");
        if (wxReceiverRegistered || dualScreenReceiverRegistered) {
            unregisterReceiver(wxCodeReceiver);

        }
        wxReceiverRegistered = false;
        dualScreenReceiverRegistered = false;
        Log.e(TAG, "注销广播: 微信token，双屏异显数据更新");
    }

    public String getWxProgramUrl() {
        return wxProgramUrl;
    }

    public String getWxProgramBackUrl() {
        return wxProgramBackUrl;
    }

    /**
     * Wrapped as a method so launchMiniProgram can post it with runOnUiThread.
     */
    private void loadWxProgramBackUrl() {
        loadWebUrl(getWxProgramBackUrl());
    }

    public String getAlipayUrl() {
        return alipayUrl;
    }

    /**
     * All page loads from the presenter and handler go through here. It forwards the URL with this
     * activity to JsCallbackDispatcher.
     */
    @Override
    public void loadWebUrl(String url) {
        // 传递URL地址
        JsCallbackDispatcher.loadWebUrl(this, url);
    }

    @Override
    public void onPushMethod(String onDataMethod) {
        Log.d(getLogTag(), "pushMethod" + onDataMethod);
        // Calls into the page only when a user key exists and a WebView is present. A null method
        // name is logged and the call still goes ahead.
        if (!TextUtils.isEmpty(AppConfig.getInstance(this).getUserKey())) {
            if (getWebView() == null) {
                Log.e("透传值传送", "异常");
                return;
            }
            if (onDataMethod == null) {
                Log.d(getLogTag(), "pushMethod为空");
            }
            Log.d(getLogTag(), "pushMethod为:" + onDataMethod);
            Log.d(getLogTag(), "getParameterTransfer:" + "------------开始------------------------");
            runOnUiThread(() -> callJsFunction(onDataMethod));
            Log.d(getLogTag(), "getParameterTransfer:" + "------------结束------------------------");
        }

    }

    @Override
    public void onGetParameter(String onDataGetParameter, String key) {
        // Only logs the key; the first argument is not used.
        Log.d(getLogTag(), "getParameterTransfer:" + "执行至此------------------------------- " + key);
    }

    public String getParameterTransfer() {
        return parameterTransfer;
    }

    /**
     * Payment, finish, share, WeChat login, two-argument and bridge calls are all forwarded with
     * this activity to JsCallbackDispatcher.
     */
    @Override
    public void onPayRequest(String pay) {
        JsCallbackDispatcher.payRequest(this, pay);
    }

    @Override
    public void onFinishRequest() {
        JsCallbackDispatcher.finishRequest(this);
    }

    @Override
    public void onShareRequest(String shareInfo) {
        JsCallbackDispatcher.shareRequest(this, shareInfo);
    }

    @Override
    public void onWeChatLogin() {
        JsCallbackDispatcher.weChatLogin(this);
    }

    @Override
    public void jsWeChatSign(String weChatSign) {
        // The argument is ignored; this starts the same WeChat login as onWeChatLogin.
        onWeChatLogin();
    }

    @Override
    public void jsAliSign(String aliSign) {
        // The presenter fetches the sign; the authorization itself starts later in
        // startAlipayAuth.
        presenter.fetchAlipaySign();
    }

    /**
     * Asks Alipay for the authorization off the main thread; its result map comes back as
     * the message ConStant.ALIPAY_SDK_AUTH_FLAG.
     */
    @Override
    public void startAlipayAuth(String sign, String authInfo) {
        new Thread(() -> {
            // authV2 blocks until the user finishes, which is why it runs on a new thread instead
            // of the UI thread.
            Map<String, String> result = new AuthTask(HomeBaseActivity.this).authV2(authInfo, true);
            // The result map travels as msg.obj, so the ALIPAY_SDK_AUTH_FLAG case reads it on the
            // main thread.
            handler.sendMessage(handler.obtainMessage(ConStant.ALIPAY_SDK_AUTH_FLAG, result));
        }).start();
    }

    @Override
    public void onEmptyCallback(String callback) {
    }

    @Override
    public void onDoubleArgCall(String arg1, String arg2) {
        JsCallbackDispatcher.doubleArgCall(this, arg1, arg2);

    }

    @Override
    public void onNoopCallback(String callback) {

    }

    @Override
    public void onBridgeCall(String callback) {
        JsCallbackDispatcher.bridgeCall(this, callback);
    }

    @Override
    public void jsCookieClear(String cookieClear) throws Exception {
        // The size comes back as formatted text, and only the exact string "0K" is treated as
        // nothing to clear.
        String totalCache = CacheUtil.getTotalCacheSize(getApplicationContext());
        // 弹窗通知用户
        Log.e(TAG, "jsCookieClear: " + totalCache + "清理缓存");
        if (totalCache.equals("0K")) {
            showToast("已经达到最佳状态，无需清理～");
            return;
        }

        // The dialog's buttons either run clearCacheConfirmed with the size shown here or only
        // dismiss the dialog.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);//在当前的activity中弹窗
        builder.setTitle(CacheUtil.getAppName(this) + "提示您").setMessage("当前应用缓存：" + totalCache + "是否清理？")
                .setPositiveButton("确认", (dialogInterface, i) -> clearCacheConfirmed(totalCache, dialogInterface, i));
        builder.setNegativeButton("取消", (dialogInterface, i) -> dismissDialog(dialogInterface, i));
        AlertDialog dialog = builder.create();
        // The dialog cannot be closed by touching outside it, so the user must pick one of the two
        // buttons.
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    @Override
    public void onPointerCaptureChanged(boolean hasCapture) {
    }

    public String getReferer() {
        return referer;
    }

    public String getWechatMsgUrl() {
        return wechatMsgUrl;
    }

    public String getDualScreenUrl() {
        return dualScreenUrl;
    }

    /**
     * 向首页注入脚本，把 localStorage 中的值回传给 getWebCookie
     */
    public void injectCookieScript() {
        // Acts on the current top WebView, which onPageFinished calls for home-path pages.
        MLog.d("jdoe: HybridInterface.Bridcallback callback");
        if (webView != null) {
            // The script reads id_public_agent_info from the page's localStorage and passes it to
            // getWebCookie.getPrecmdParaCookie4App. That object exists only when addWebView added
            // it for a page on the referer host.
            webView.loadUrl("javascript:(function(){" +
                    "var localStorage = window.localStorage; " +
                    "window.getWebCookie.getPrecmdParaCookie4App(localStorage.getItem('id_public_agent_info'))" +
                    "})()");

        }
        MLog.d("jdoe" + "getLocalStorageUserKey");

    }


    /**
     * Installed on every pushed WebView. It owns the timeout messages, resource interception,
     * error handling and URL routing for the whole stack.
     */
    public class HomeWebViewClient extends WebViewClient {

        /**
         * Each page start queues a REQUEST_TIMEOUT 12000 ms ahead, and the matching onPageFinished
         * cancels every pending one.
         */
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            Log.i(TAG, "--------------------------onPageStarted--------------------------------");
            Log.i(TAG, "onPageStarted: " + url);

            // 超时检测
            handler.sendEmptyMessageDelayed(ConStant.REQUEST_TIMEOUT, 12000);

        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            Log.i(TAG, "--------------------onPageFinished:------------------");
            Log.e(TAG, "onPageFinished: " + url);

            // Home-path pages get the localStorage script once they finish loading.
            if (url.contains(ConStant.HOME_URL_PATH)) {
                Log.e("jdoe:", "shouldOverrideUrlLoading: 起始透传拦截：" + url);
                injectCookieScript();

            }

            // Removing every pending REQUEST_TIMEOUT here means one finished page also cancels
            // timeouts queued by other pages.
            handler.removeMessages(ConStant.REQUEST_TIMEOUT);

        }

        /**
         * WebView calls this on a background thread, so the blocking OkHttp execute below does not
         * block the UI.
         */
        @SuppressWarnings("deprecation")
        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
            String sUrl = request.getUrl().toString();
            // Local resources win first; if the helper reports a match but returns no response,
            // the request falls through to the checks below.
            if (resourceCache.hasLocalResource(sUrl)) {
                Log.d(getLogTag(), "shouldInterceptRequest2: 资源命中");
                WebResourceResponse response = resourceCache.getReplacedWebResourceResponse(getApplicationContext(), sUrl);
                if (response != null) {
                    return response;
                }
            }

            // Only this payment-check URL prefix is fetched natively, so it can carry the Referer
            // header.
            if (request.getUrl().toString().startsWith("https://wx.tenpay.com/cgi-bin/mmpayweb-bin/checkmweb?prepay_id")) {
                try {
                    OkHttpClient client = new OkHttpClient();
                    String url = request.getUrl().toString();
                    url = url.trim();
                    Log.i(getLogTag(), "shouldInterceptRequest1: " + url);
                    CacheControl requestOption = new CacheControl.Builder().build();

                    // A null referer makes addHeader throw; the catch below then returns null.
                    Request newRequest = new Request.Builder()
                            .url(url)
                            .addHeader("Referer", referer)
                            .cacheControl(requestOption)
                            .build();
                    Response response = client.newCall(newRequest).execute();
                    Log.i(getLogTag(), "shouldInterceptRequest3: " + newRequest);
                    // The MIME type is left null, and the encoding comes from the response header
                    // or defaults to utf-8.
                    return new WebResourceResponse(null,
                            response.header(ConStant.CONTENT_ENCODE, "utf-8"),
                            response.body().byteStream());
                } catch (Exception e) {
                    // Returning null lets the WebView load the request itself.
                    return null;
                }
            }
            return super.shouldInterceptRequest(view, request);
        }

        @Override
        public boolean shouldOverrideKeyEvent(WebView view, KeyEvent event) {
            return super.shouldOverrideKeyEvent(view, event);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
        }

        /**
         * Sub-resource errors such as images are ignored. A main-frame error while offline sends
         * NETWORK_ANOMALY to retry; while online it shows the detailed toast and the server error
         * layout.
         */
        @TargetApi(Build.VERSION_CODES.LOLLIPOP)
        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            super.onReceivedError(view, request, error);
            Log.e(TAG, "onReceivedError: " + error);
            // 图片等子资源出错时主页面已加载，不当作页面错误
            if (!request.isForMainFrame()) {
                return;
            }
            if (!NetworkUtil.isNetworkAvailable(HomeBaseActivity.this)) {
                handler.sendEmptyMessage(ConStant.NETWORK_ANOMALY);
                hasLoadError = true;
                Log.d(TAG, "onReceivedError: 网络错误！" + error);

            } else if (NetworkUtil.isNetworkAvailable(HomeBaseActivity.this)) {
                // 内网网络服务部宕机提示
                hasLoadError = true;
                // The toast includes the full error and request text.
                showToast("内部测试版本，捕获出内嵌网页端存在错误，请检查调试,错误信息是-->error:" + error.toString() + "request:" + request.toString());
                serverErrorLayout.setVisibility(View.VISIBLE);
                Log.d(TAG, "onReceivedError: 服务器异常！" + error.toString());
            }
        }

        /**
         * Proceeds only when the primary error is one of the five listed kinds and
         * CertificateUtil.isTrusted accepts the certificate.
         */
        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            if (error.getPrimaryError() == SslError.SSL_DATE_INVALID
                    || error.getPrimaryError() == SslError.SSL_EXPIRED
                    || error.getPrimaryError() == SslError.SSL_INVALID
                    || error.getPrimaryError() == SslError.SSL_UNTRUSTED
                    || error.getPrimaryError() == SslError.SSL_IDMISMATCH) {
                SslCertificate certificate = error.getCertificate();
                if (CertificateUtil.isTrusted(certificate)) {
                    handler.proceed();
                }
            }
        }

        /**
         * Resolves a VIEW intent for the Alipay scheme; a non-null component means some installed
         * app can handle it.
         */
        public boolean isAlipayInstalled(Context context) {
            Uri uri = Uri.parse("alipays://platformapi/startApp");
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            ComponentName componentName = intent.resolveActivity(context.getPackageManager());
            return componentName != null;
        }

        /**
         * Handles the H5 payment result. Each known result code stores a message and posts a
         * toast, and only "9000" with a non-empty return URL loads that URL in the view that
         * started the payment. Unknown codes do nothing.
         */
        private void handleAlipayResult(H5PayResultModel result, WebView view) {
            Log.e(TAG, "支付宝回调: 支付宝返回结果");
            String resultStatus = result.getResultCode();
            Log.e(TAG, "支付宝返回结果: " + resultStatus);
            Log.e(TAG, "shouldOverrideUrlLoading:" + result.getReturnUrl());
            // 判断resultStatus 为9000则代表支付成功
            String returnUrl = result.getReturnUrl();
            Log.e(TAG, "result_alipayurl1: " + returnUrl);

            switch (resultStatus) {

                case "9000":
                    Log.e(TAG, "result.getResultCode(): " + result.getResultCode());
                    Log.e(TAG, "url1: " + returnUrl);

                    payResultMessage = "支付成功！";
                    runOnUiThread(this::showPaySuccess);

                    if (!TextUtils.isEmpty(returnUrl)) {
                        Log.e(TAG, "支付成功重定向URL为: " + returnUrl);
                        runOnUiThread(() -> loadUrlInView(view, returnUrl));
                    }
                    break;
                case "8000":
                    Log.e(TAG, "shouldOverrideUrlLoading: 订单正在处理...");
                    payResultMessage = "订单正在处理，请稍候～";
                    runOnUiThread(this::showOrderProcessing);

                    break;
                case "4000":
                    Log.e(TAG, "shouldOverrideUrlLoading: 支付失败");
                    payResultMessage = "支付失败了～";
                    runOnUiThread(this::showPayFailed);

                    break;
                case "5000":
                    Log.e(TAG, "shouldOverrideUrlLoading: 用户重复请求");
                    payResultMessage = "用户重复请求";

                    runOnUiThread(this::showRepeatRequest);

                    break;
                case "6001":
                    Log.e(TAG, "shouldOverrideUrlLoading: 用户中途取消");
                    payResultMessage = "您取消了支付";
                    runOnUiThread(this::showPayCancelled);

                    Log.e(TAG, "取消支付之后的URL: " + result.getReturnUrl());
                    break;
                case "6002":
                    Log.e(TAG, "shouldOverrideUrlLoading: 网络出错");
                    payResultMessage = "您的网络好像出了点问题～";
                    runOnUiThread(this::showNetworkError);

                    break;

                case "6004":
                    Log.e(TAG, "shouldOverrideUrlLoading: 支付结果未知");

                    payResultMessage = "请检测您手机支付环境是否安全";
                    runOnUiThread(this::showPayUnknown);

                    break;

            }
        }

        /**
         * Each show method only toasts the current payResultMessage; separate methods give each
         * result its own runOnUiThread target.
         */
        private void showPayUnknown() {
            showToast(payResultMessage);

        }

        private void showNetworkError() {
            showToast(payResultMessage);

        }

        private void showPayCancelled() {
            showToast(payResultMessage);

        }

        private void showRepeatRequest() {
            showToast(payResultMessage);

        }

        private void showPayFailed() {
            showToast(payResultMessage);

        }

        private void showOrderProcessing() {
            showToast(payResultMessage);

        }

        private void showPaySuccess() {
            showToast(payResultMessage);

        }

        /**
         * Posted from handleAlipayResult so the return URL loads on the UI thread.
         */
        private void loadUrlInView(WebView view, String url) {
            view.loadUrl(url);
        }

        /**
         * Always returns true, so the WebView never navigates on its own. Each URL is handed to
         * another app, pushed as a new page, loaded explicitly or dropped, with the checks applied
         * in the order below.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, final String url) {
            Log.e(TAG, "重定向URL " + url);

            // 非用户操作触发的跳转不处理
            WebView.HitTestResult hitTestResult = getWebView().getHitTestResult();
            // The hit test is taken from the top WebView, not from view, and a null result stops
            // any non-empty URL here.
            if (!TextUtils.isEmpty(url) && hitTestResult == null) {
                return true;
            }

            // After an earlier load error, an offline navigation to anything other than the login
            // front page asks the handler to reload through loadPage, and the routing below still
            // continues.
            if (hasLoadError) {
                if (!NetworkUtil.isNetworkAvailable(HomeBaseActivity.this)) {
                    Log.e(TAG, "shouldOverrideUrlLoading: 起始拦截：" + url);

                    if (!url.contains("front_page_index.html?type_from_login=101")) {
                        Log.e(TAG, "shouldInterceptRequest: 网络出现异常情况，对暴露URL进行覆盖：" + url);
                        Log.e(TAG, "HOME_URL_PATH: " + url.contains(ConStant.HOME_URL_PATH) + "url.contains(.png):" + url.contains(".png"));
                        handler.sendEmptyMessage(ConStant.PAGE_ERROR);

                    }
                }

            }
            // Phone links open the dialer app.
            if (url.startsWith("tel:")) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                startActivity(intent);
                return true;
            }

            // The toast is only advisory; the intent is started whether or not WeChat is
            // installed.
            if (url.startsWith("weixin://wap/pay?")) {
                if (App.wxApi != null && !App.wxApi.isWXAppInstalled()) {
                    Toast.makeText(HomeBaseActivity.this, "请先安装微信", Toast.LENGTH_LONG).show();
                }
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);
                Uri uri = Uri.parse(url);
                intent.setData(uri);
                startActivity(intent);
                return true;
            }
            // startActivity throws when no app handles the scheme, and the catch then offers the
            // Alipay download page.
            if (url.startsWith("alipays:") || url.startsWith("alipay")) {
                try {

                    Log.e(TAG, "alipaystesturl: " + url);
                    startActivity(new Intent("android.intent.action.VIEW", Uri.parse(url)));
                } catch (Exception e) {
                    new AlertDialog.Builder(HomeBaseActivity.this).setMessage("未检测到支付宝客户端，请安装后重试。").setPositiveButton("立即安装", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Uri alipayUrl = Uri.parse(ConStant.ALIPAY_DOWNLOAD_URL);
                            startActivity(new Intent("android.intent.action.VIEW", alipayUrl));
                        }
                    }).setNegativeButton("取消", null).show();
                }
                return true;
            }

            // Any remaining scheme other than http is dropped; the "http" prefix already covers
            // https.
            if (!url.startsWith("http") && !url.startsWith("https")) {
                return true;
            }
            // This permission-denied page is never loaded; the server error layout is shown
            // instead.
            if (url.startsWith("https://app.example/404_permission_denied.html")) {
                handler.sendEmptyMessage(ConStant.SERVER_EXCEPTION);
                return true;
            }

            // The QR link is URL-encoded as the qrcode parameter of an Alipay scheme URL; a
            // failure to open it offers the download page.
            if (url.startsWith("https://qr.alipay.com/")) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                try {
                    Uri qrUri = Uri.parse("alipays://platformapi/startapp?saId=10000007&qrcode=" + URLEncoder.encode(url, "UTF-8"));
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.setData(qrUri);
                    startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                    new AlertDialog.Builder(HomeBaseActivity.this).setMessage("未检测到支付宝客户端，请安装后重试。").setPositiveButton("立即安装", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Uri alipayUrl = Uri.parse(ConStant.ALIPAY_DOWNLOAD_URL);
                            startActivity(new Intent("android.intent.action.VIEW", alipayUrl));
                        }
                    }).setNegativeButton("取消", null).show();
                }
                return true;
            }

            // 使用H5PayCallback处理支付宝页面支付的结果
            boolean isIntercepted = new PayTask(HomeBaseActivity.this).payInterceptorWithUrl(url, true, result -> {
                handleAlipayResult(result, view);
            });


            // URLs the SDK leaves alone either load in the same view, for the listed Alipay host
            // when the app is installed, or become a new page on the stack.
            if (!isIntercepted) {

                if (url.startsWith("https://mapi.alipay.com/")) {
                    if (!isAlipayInstalled(HomeBaseActivity.this)) {
                        new AlertDialog.Builder(HomeBaseActivity.this).setMessage("未检测到支付宝客户端，请安装后重试。")
                                .setPositiveButton("立即安装", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        Uri alipayUrl = Uri.parse(ConStant.ALIPAY_DOWNLOAD_URL);
                                        startActivity(new Intent("android.intent.action.VIEW", alipayUrl));
                                    }
                                }).setNegativeButton("取消", null).show();
                    } else {
                        view.loadUrl(url);

                    }
                } else {
                    // An ordinary https link therefore opens as a new WebView layer, which the
                    // back key later pops.
                    addWebView(url);
                }
                Log.e(TAG, "加载的URL: " + url);
            }

            return true;
        }
    }

    /**
     * Returning false from the three JS dialog hooks leaves alert, confirm and prompt to WebView's
     * default handling.
     */
    public class HomeWebChromeClient extends WebChromeClient {

        private HomeWebChromeClient() {
        }

        // 处理Web中的窗口
        @Override
        public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
            return false;
        }

        @Override
        public boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
            return false;
        }

        @Override
        public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
            return false;
        }


        /**
         * Returning true means the page waits for filePathCallback, which onActivityResult answers
         * for request 606.
         */
        @Override
        public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
            startFileChooser(filePathCallback);
            return true;
        }


    }

    /**
     * Only one chooser is tracked: a new call replaces any callback that has not been answered
     * yet.
     */
    private void startFileChooser(ValueCallback<Uri[]> filePathCallback) {
        fileCallback = filePathCallback;

        Intent intent = IntentUtil.createImageChooserIntent(this);

        // Request 606 ties this chooser to the file branch in onActivityResult.
        startActivityForResult(intent, 606);
    }

    /**
     * Handles three kinds of results: scan request 1765, the share SDK for every request, and file
     * choosing for request 606.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // 扫码
        if (requestCode == 1765) {
            // A missing intent or a missing SCAN_RESULT extra ends the method, so the share SDK
            // and file branches are skipped for this result.
            if (data == null) {
                return;
            }
            Object obj = data.getParcelableExtra("SCAN_RESULT");
            if (obj == null) {
                return;
            }
            HmsScan scanResult = data.getParcelableExtra("SCAN_RESULT");
            if (scanResult != null) {
                // 展示解码结果
                Log.d(getLogTag(), "扫描结果：" + scanResult.originalValue);
                // 把扫描结果回传给页面的 js 方法
                Log.d(getLogTag(), "jsScanMethod: " + scanCallback);
                if (!TextUtils.isEmpty(scanResult.originalValue)) {
                    // JSONObject.quote turns the text into a JavaScript string literal. For
                    // example, ab"c becomes "ab\"c", so quotes in the scan cannot break the call.
                    webView.evaluateJavascript("javascript:" + scanCallback + "(" + JSONObject.quote(scanResult.originalValue) + ")", null);
                }
            }
        }

        // Every result reaches the share SDK, whatever the request code.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
        // 选择文件
        if (requestCode == 606) {
            // With no waiting callback there is nothing to answer.
            if (fileCallback == null) {
                return;
            }
            if (resultCode == RESULT_OK) {
                // A result that has data but no URI falls through to the camera image URI.
                Uri uri = data == null ? null : data.getData();
                if (uri != null) {
                    // 点击了"文件"选项
                    fileCallback.onReceiveValue(new Uri[]{uri});
                } else {
                    // 点击了"相机"选项
                    Uri cameraUri = IntentUtil.getImageUri();
                    if (cameraUri != null) {
                        fileCallback.onReceiveValue(new Uri[]{cameraUri});
                    }
                }
            } else if (resultCode == RESULT_CANCELED) {
                // A cancel answers with an empty array, so the page can open another chooser.
                fileCallback.onReceiveValue(new Uri[]{});
            }
            // Cleared after each 606 result so a stale callback is never reused.
            fileCallback = null;
        }
    }

    /**
     * Order: the top WebView's own history first, then system back when the stack is empty, then
     * either double-press exit on a single or home page, or popping the top page. When offline and
     * the top page is not a home page, nothing happens.
     */
    @Override
    public void onBackPressed() {
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
            return;
        }
        // 1.获取当前栈里的view
        int childCount = contentPanel.getChildCount();

        if (childCount == 0) {
            super.onBackPressed();
            return;
        }
        // 2.获得栈顶的view的页面，假如是首页就直接退出
        WebView topPage;
        Uri top_path;
        // Uses the last child's current URL, which may differ from the URL recorded in
        // historyUrls.
        topPage = (WebView) contentPanel.getChildAt(childCount - 1);
        top_path = Uri.parse(topPage.getUrl());

        if (!top_path.getPath().contains(ConStant.HOME_URL_PATH) && !NetworkUtil.isNetworkAvailable(HomeBaseActivity.this)) {
            Log.d(getLogTag(), "onBackPressed: 为了更好的体验，请您排查本地网络问题！");
        } else {
            if (childCount == 1 || (top_path.getPath() != null && top_path.getPath().contains(ConStant.HOME_URL_PATH))) {
                // The first press shows a toast and records the time; a second press within 2000
                // ms dismisses the presentation and finishes.
                if ((System.currentTimeMillis() - lastBackPressTime) > 2000) {
                    Log.e(TAG, "onBackPressed: 用户点击退出键");
                    Toast.makeText(getApplicationContext(), "再按一次退出程序", Toast.LENGTH_SHORT).show();
                    lastBackPressTime = System.currentTimeMillis();
                } else {
                    if (presentation != null) {
                        presentation.dismiss();
                        Log.e(TAG, "presentation: dismiss");
                    }
                    finish();
                    Log.e(TAG, "onBackPressed: 退出程序");
                }

                return;
            }

            // For example, with the stack [home, list, detail] the detail page is removed and
            // destroyed, webView becomes the list page, and historyUrls goes from 3 entries to 2.
            if (childCount > 1) {
                Log.e(TAG, "onBackPressed: childCount>1");

                if (historyUrls.size() > 1) {
                    historyUrls.remove(historyUrls.size() - 1);
                }

                // 获取当前使用栈的页面然后进行删除
                contentPanel.removeViewAt(childCount - 1);
                topPage.destroy();
                // After the removal, childCount - 2 is the new top index.
                webView = (WebView) contentPanel.getChildAt(childCount - 2);

                // A target stored by jsBack is pushed as a new page right after the pop and then
                // reset.
                if (!jsBackUrl.equals("undefined") && (contentPanel.getChildCount() > 0)) {
                    addWebView(jsBackUrl);
                    jsBackUrl = "undefined";
                }

            } else {
                super.onBackPressed();
            }
        }

    }

    /**
     * 用于在view的点击事件统一处理
     *
     * @param v
     */
    @Override
    public void onClick(View v) {
        // Both error layouts retry by calling loadPage, which picks its branch from
        // mainPageLoaded.
        if (v.getId() == R.id.net_error_layout || v.getId() == R.id.server_error_layout) {
            showToast("尝试刷新");
            loadPage();
        }
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Returns unless at least two results exist and the first two are granted, whatever the
        // request code.
        if ((permissions == null) || (grantResults == null) || (grantResults.length < 2) ||
                (grantResults[0] != PackageManager.PERMISSION_GRANTED) || (grantResults[1] != PackageManager.PERMISSION_GRANTED)) {
            return;
        }
        if (requestCode == 5400) {
            // Only request 5400 opens the HMS scanner, set to QR codes only, with result request
            // 1765.
            ScanUtil.startScan(this, 1765, new HmsScanAnalyzerOptions.Creator().setHmsScanTypes(HmsScan.QRCODE_SCAN_TYPE).create());
        }
    }

}

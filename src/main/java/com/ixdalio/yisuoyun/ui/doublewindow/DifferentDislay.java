/*
 * Shows web content on a secondary display as a Presentation. onCreate inflates a frame and
 * registers for EventBus messages. A MessageEvent carrying the DOUBLE_SCRENN_UI code is delivered
 * on the main thread and passed through progressChange to addWeb, which swaps in a freshly
 * configured WebView loading its URL. The subscription is dropped in onStop and whenever a dismiss
 * listener is set.
 */
package com.ixdalio.yisuoyun.ui.doublewindow;

import android.app.Presentation;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Display;
import android.webkit.CookieManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.ixdalio.yisuoyun.App;
import com.ixdalio.yisuoyun.R;
import com.ixdalio.yisuoyun.data.ConStant;
import com.ixdalio.yisuoyun.util.liveData.ScreenDoubleLiveData;
import com.quatatia.base.util.NetworkUtil;

import event.MessageEvent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;


public class DifferentDislay extends Presentation {

    private ScreenDoubleLiveData mutableLiveData;
    private FrameLayout frameScreen;
    private WebView mWebView;
    private String mDoubleScreen;
    private Context context = App.getContext();

    public DifferentDislay(Context outerContext, Display display, String doubleScreen) {
        super(outerContext, display);
    }

    private BroadcastReceiver MyReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.double_display_block_test);
        frameScreen = findViewById(R.id.double_screen_frame);
        // Registration comes after frameScreen is found, since events arriving later use it in
        // addWeb.
        EventBus.getDefault().register(this);
    }

    /**
     * 双屏异显数据接收暗号
     * @param event
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MessageEvent event) {
        // Events with any other code are ignored.
        if (event.getCode() == ConStant.DOUBLE_SCRENN_UI) {
            progressChange(event.getUrl());
        }
    }

    public void progressChange(String url) {
        Log.e("CrashHandler", "progressChange: 走入此方法：双屏异显" );

        // A null URL leaves the current page in place and only logs and shows a toast.
        if (url != null) {
            addWeb(url);
        }else{
            Log.e("CrashHandler", "onCreate: 无法接收到值" );
            Toast.makeText(context, "无法接收到值", Toast.LENGTH_SHORT).show();
        }
    }

    public void addWeb(String url) {
        // Only one WebView lives in the frame: the previous one is detached and destroyed before a
        // new one is built.
        if (mWebView != null) {
            frameScreen.removeView(mWebView);
            mWebView.destroy();
        }
        // Created with the application context rather than the Presentation's own context.
        mWebView = new WebView(App.getContext());

        mWebView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT));

        WebSettings settings = mWebView.getSettings();
        settings.setCacheMode(WebSettings.LOAD_DEFAULT);
        //有网络时使用默认缓存策略，无网络时优先使用缓存
        if (NetworkUtil.isNetworkAvailable(App.getContext())) {
            settings.setCacheMode(WebSettings.LOAD_DEFAULT);
        } else {
            settings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) { //5.0以上允许第三方Cookie
            CookieManager.getInstance().setAcceptThirdPartyCookies(mWebView, true);
        }

        //允许与js交互
        settings.setJavaScriptEnabled(true);

        settings.setDomStorageEnabled(true);
        settings.setDatabaseEnabled(true);

        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);

        // 5.0以上支持混合加载 设置为全模式
        settings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);

        mWebView.loadUrl(url);
        frameScreen.addView(mWebView);

    }

    /**
     * Setting any dismiss listener also ends the EventBus subscription, so no further URLs reach
     * addWeb after that.
     */
    @Override
    public void setOnDismissListener(DialogInterface.OnDismissListener listener) {
        super.setOnDismissListener(listener);
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Static nested receiver that needs no outer instance. For any intent that has extras, it
     * shows the url extra as a toast.
     */
    public static class Myreceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            Bundle bundle = intent.getExtras();
            if (bundle != null) {
                String url = bundle.getString("url");
                Log.i("IT_Real", "onReceive1: url  = " + url);
                Toast.makeText(context, url, Toast.LENGTH_SHORT).show();
            }
        }
    }

    private void makeToastByHandlerPost(final String msg) {//  通过handler.post弹出toast
        // The no-argument Handler binds to the calling thread's Looper, so this must be called on
        // a thread that has one.
        Handler handler = new Handler();
        handler.post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(App.getContext(), msg, Toast.LENGTH_SHORT).show();
            }
        });
    }

}

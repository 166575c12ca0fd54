package com.ixdalio.yisuoyun;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;

import androidx.core.content.FileProvider;

import com.ixdalio.yisuoyun.ui.main.HomeActivity;
import com.ixdalio.yisuoyun.util.JSInterface;

import com.quatatia.base.util.AppConfig;
import com.quatatia.base.util.HttpUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.Map;
import java.util.function.BooleanSupplier;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

/**
 * Each test gets a backend (a MockWebServer, reached through the api.base setting) and an app
 * whose singletons (and FileProvider's cache of folders) start anew, as in a new process.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {

    protected static final String HOME = "http://127.0.0.1/front_page_index.html?type_from_login=101";

    protected MockWebServer backend;

    @Before
    public void startBackend() throws Exception {
        Field instance = AppConfig.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        App.wxApi = null;
        Field fileProviderRoots = FileProvider.class.getDeclaredField("sCache");
        fileProviderRoots.setAccessible(true);
        ((Map<?, ?>) fileProviderRoots.get(null)).clear();
        backend = new MockWebServer();
        backend.start();
        System.setProperty(HttpUtils.API_BASE_PROPERTY, backend.url("/").toString());
    }

    @After
    public void stopBackend() throws Exception {
        System.clearProperty(HttpUtils.API_BASE_PROPERTY);
        backend.shutdown();
    }

    /**
     * The backend's next answer carries this return_data (a JSON object, or null).
     */
    protected void answer(String returnData) {
        backend.enqueue(new MockResponse().setBody("{\"status\":0,\"msg\":\"\",\"return_data\":" + returnData + "}"));
    }

    protected AppConfig config() {
        return AppConfig.getInstance(App.getContext());
    }

    /**
     * Runs the main thread, where the backend's answers arrive, until the condition holds (5 s at most).
     */
    protected static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 5000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < deadline) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /**
     * Starts HomeActivity and runs it until it shows a page or an error.
     */
    protected HomeActivity start() throws InterruptedException {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        waitFor(() -> home.getWebView() != null || backend.getRequestCount() > 0 && ShadowToast.shownToastCount() > 0
                || home.getServerErrorLayout().getVisibility() == View.VISIBLE);
        return home;
    }

    /**
     * Starts HomeActivity with HOME as the configured home page.
     */
    protected HomeActivity startAtHome() throws InterruptedException {
        answer("{\"url\":\"" + HOME + "\"}");
        return start();
    }

    protected static void network(boolean up) {
        ConnectivityManager connectivity = (ConnectivityManager) App.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(up ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
    }

    protected static Intent nextStarted() {
        return shadowOf((Application) App.getContext()).getNextStartedActivity();
    }

    protected static String loaded(HomeActivity home) {
        return shadowOf(home.getWebView()).getLastLoadedUrl();
    }

    protected static int pages(HomeActivity home) {
        return ((FrameLayout) home.findViewById(R.id.content_panel)).getChildCount();
    }

    /**
     * The bridge object that the top page's WebView holds as "JSInterface".
     */
    protected static JSInterface js(HomeActivity home) {
        return (JSInterface) shadowOf(home.getWebView()).getJavascriptInterface("JSInterface");
    }
}

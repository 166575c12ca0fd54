/*
 * Plays user and page events against HomeActivity under Robolectric, with a MockWebServer as the
 * backend. Most tests reach the top WebView's client through client and call its callbacks
 * directly: tap marks a load as a tapped link, request builds a WebResourceRequest proxy, and
 * pageError raises a load error. Assertions read the loaded URL, the number of stacked pages,
 * toasts, dialogs and started intents. Other tests cover the upgrade offer through
 * DownLoadService, page downloads and the boot receiver.
 */
package com.ixdalio.yisuoyun.ui.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.ixdalio.yisuoyun.App;
import com.ixdalio.yisuoyun.AppTestCase;
import com.ixdalio.yisuoyun.R;
import com.ixdalio.yisuoyun.ui.doublewindow.AutoiniciadorReceiver;
import com.ixdalio.yisuoyun.util.DownLoadService;
import com.quatatia.base.activity.UpgradeActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Proxy;
import java.time.Duration;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okhttp3.mockwebserver.SocketPolicy;
import okhttp3.tls.HandshakeCertificates;
import okhttp3.tls.HeldCertificate;

public class HomeActivityTest extends AppTestCase {

    /**
     * This is the client that HomeActivity set on its current top WebView, so after a new page is
     * stacked it is that page's client.
     */
    private static WebViewClient client(HomeActivity home) {
        return shadowOf(home.getWebView()).getWebViewClient();
    }

    /**
     * The user taps a link to this URL in the top page.
     */
    private static boolean tap(HomeActivity home, String url) {
        // The anchor hit test result marks the load as a user tap. One test clears it to play a
        // load that no tap caused.
        shadowOf(home.getWebView()).setHitTestResult(ShadowWebView.createHitTestResult(WebView.HitTestResult.SRC_ANCHOR_TYPE, url));
        return client(home).shouldOverrideUrlLoading(home.getWebView(), url);
    }

    /**
     * A request for the URL: an .html page is the main frame, anything else a part of it.
     */
    private static WebResourceRequest request(String url) {
        // The proxy answers getUrl with the parsed URL. Every boolean getter, isForMainFrame among
        // them, returns whether the URL contains ".html", and all other methods return null. So a
        // .png URL counts as a sub-resource.
        return (WebResourceRequest) Proxy.newProxyInstance(WebResourceRequest.class.getClassLoader(),
                new Class<?>[]{WebResourceRequest.class}, (proxy, method, args) -> method.getName().equals("getUrl") ? Uri.parse(url)
                        : method.getReturnType() == boolean.class ? url.contains(".html") : null);
    }

    private static void pageError(HomeActivity home, String url) {
        // This uses the onReceivedError overload that takes a WebResourceRequest, so the
        // main-frame check applies.
        client(home).onReceivedError(home.getWebView(), request(url), new WebResourceError() {
            @Override
            public int getErrorCode() {
                return WebViewClient.ERROR_HOST_LOOKUP;
            }

            @Override
            public CharSequence getDescription() {
                return "host lookup";
            }
        });
    }

    @Test
    public void homePageIsAskedWithTheUserKeyAndLoadedWithTheAdminId() throws Exception {
        // The stored user key must travel in the home-page request, and the loaded page must get
        // id_public_data_admin_user=-1 appended.
        config().setUserInfo("key-7");
        HomeActivity home = startAtHome();
        assertEquals(HOME + "&id_public_data_admin_user=-1", loaded(home));
        // takeRequest returns the earliest recorded request, which is the home-page ask.
        assertTrue(backend.takeRequest().getPath().endsWith("&pre_cmd_para_cookie_4_app=key-7&id_public_data_admin_user=-1"));

        // After a tap has stacked a second page, adding a front-page URL must leave a single page.
        tap(home, "http://127.0.0.1/goods.html");
        home.addWebView("http://127.0.0.1/front_page_index.html?again=1");
        assertEquals(1, pages(home));
    }

    @Test
    public void aSavedUrlIsLoadedWithoutAskingAndGivesTheReferer() throws Exception {
        // With a saved URL the page loads directly. No backend request is made, the referer is the
        // saved URL's scheme and host, and the page carries the JSInterface bridge.
        config().setSavedUrl("https://shop.example/front_page_index.html?u=1");
        HomeActivity home = start();
        assertEquals("https://shop.example/front_page_index.html?u=1&id_public_data_admin_user=-1", loaded(home));
        assertEquals("https://shop.example/", home.getReferer());
        assertEquals(0, backend.getRequestCount());
        assertTrue(js(home) != null);

        // A main-frame error shows the server-error layout, and tapping the layout must hide it
        // again.
        pageError(home, HOME);
        home.getServerErrorLayout().performClick();
        assertEquals(View.GONE, home.getServerErrorLayout().getVisibility());
    }

    @Test
    public void theAdminIdIsAddedOnce() {
        // buildAdminUrl needs no view, so a presenter built with null is enough. The parameter is
        // appended only when it is absent, an existing value is kept, and empty or null input
        // gives null.
        HomePresenter presenter = new HomePresenter(null);
        assertEquals("a?x=1&id_public_data_admin_user=-1", presenter.buildAdminUrl("a?x=1"));
        assertEquals("a?id_public_data_admin_user=3", presenter.buildAdminUrl("a?id_public_data_admin_user=3"));
        assertEquals("a?x=1&id_public_data_admin_user=3", presenter.buildAdminUrl("a?x=1&id_public_data_admin_user=3"));
        assertNull(presenter.buildAdminUrl(""));
        assertNull(presenter.buildAdminUrl(null));
    }

    @Test
    public void anEmptyAnswerOrAFailureShowsTheServerErrorAndATapLoadsAgain() throws Exception {
        // A null return_data reaches the activity as a null bean, which must count as empty data.
        answer(null);
        HomeActivity empty = start();
        assertEquals("主页数据为空", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, empty.getServerErrorLayout().getVisibility());

        // A 500 goes to onFailure through HttpUtils' non-success check.
        backend.enqueue(new MockResponse().setResponseCode(500));
        HomeActivity failed = start();
        assertEquals(View.VISIBLE, failed.getServerErrorLayout().getVisibility());

        // The retry tap asks the backend again. That makes three requests in all: the empty
        // answer, the 500 and this one.
        answer("{\"url\":\"" + HOME + "\"}");
        failed.getServerErrorLayout().performClick();
        assertEquals("尝试刷新", ShadowToast.getTextOfLatestToast());
        waitFor(() -> failed.getWebView() != null);
        assertEquals(3, backend.getRequestCount());
        assertEquals(View.GONE, failed.getServerErrorLayout().getVisibility());
    }

    @Test
    public void offlineShowsTheNetErrorAndATapTriesAgain() throws Exception {
        // With no active network, the error layout and a toast must appear without any backend
        // request.
        network(false);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        assertEquals("请检查网络连接", ShadowToast.getTextOfLatestToast());
        View netError = home.findViewById(R.id.net_error_layout);
        assertEquals(View.VISIBLE, netError.getVisibility());
        netError.performClick();
        assertTrue(ShadowToast.showedToast("尝试刷新"));
        // A count of three means the tap added two toasts to the one shown at start, and the
        // backend still saw nothing.
        assertEquals(3, ShadowToast.shownToastCount());
        assertEquals(0, backend.getRequestCount());
        // In this state a single back press must finish the activity, with no exit prompt.
        home.onBackPressed();
        assertTrue(home.isFinishing());
    }

    @Test
    public void aPageErrorShowsTheServerErrorAndASlowPageTimesOut() throws Exception {
        HomeActivity home = startAtHome();
        // The .png URL is a sub-resource under the request proxy, so its error must leave the
        // layout hidden. The main-frame error right after must show it.
        pageError(home, "http://127.0.0.1/logo.png");
        assertEquals(View.GONE, home.getServerErrorLayout().getVisibility());
        pageError(home, HOME);
        assertEquals(View.VISIBLE, home.getServerErrorLayout().getVisibility());

        // The page is started but never finished, so twelve simulated seconds must bring the
        // timeout toast.
        client(home).onPageStarted(home.getWebView(), HOME, null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(12));
        assertEquals("请求超时～", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void tappedLinksOpenPagesDialOrPayAndOtherSchemesAreSwallowed() throws Exception {
        HomeActivity home = startAtHome();
        // Without a hit test result the load counts as untapped. It is still overridden but must
        // not stack a page.
        shadowOf(home.getWebView()).setHitTestResult(null);
        assertTrue(client(home).shouldOverrideUrlLoading(home.getWebView(), "http://127.0.0.1/redirect.html"));
        assertEquals(1, pages(home));

        // A tapped http link stacks a second WebView and loads the URL in it.
        assertTrue(tap(home, "http://127.0.0.1/goods.html"));
        assertEquals(2, pages(home));
        assertEquals("http://127.0.0.1/goods.html", loaded(home));

        // A tel: link must start an intent carrying the number, and the payment scheme a VIEW
        // intent.
        tap(home, "tel:10086");
        assertEquals(Uri.parse("tel:10086"), nextStarted().getData());
        tap(home, "weixin://wap/pay?prepayid=1");
        assertEquals(Intent.ACTION_VIEW, nextStarted().getAction());
        // Clearing the started list first means the null check sees only what the unknown scheme
        // started. That scheme is swallowed: true is returned and nothing starts.
        shadowOf((Application) App.getContext()).clearNextStartedActivities();
        assertTrue(tap(home, "myapp://open"));
        assertNull(nextStarted());

        // A page named 404_permission_denied must show the server error and not stack a page. idle
        // runs the work posted for it.
        tap(home, "https://app.example/404_permission_denied.html");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, home.getServerErrorLayout().getVisibility());
        assertEquals(2, pages(home));

        // After a tapped link to another host, the top WebView must hold neither the JSInterface
        // nor the getWebCookie bridge.
        tap(home, "https://outside.example/page.html");
        assertNull(js(home));
        assertNull(shadowOf(home.getWebView()).getJavascriptInterface("getWebCookie"));
    }

    @Test
    public void alipayLinksStartAlipayOrOfferItsInstallAndTheCashierAnswersUnpaid() throws Exception {
        HomeActivity home = startAtHome();
        // An alipays: link is started as it stands. An https link on the qr host must be rewritten
        // to the alipays scheme, with the original URL encoded in the qrcode parameter.
        tap(home, "alipays://platformapi/startapp?appId=1");
        assertEquals(Uri.parse("alipays://platformapi/startapp?appId=1"), nextStarted().getData());
        tap(home, "https://qr.alipay.com/abc");
        assertTrue(nextStarted().getDataString().startsWith("alipays://platformapi/startapp?saId=10000007&qrcode=https%3A%2F%2Fqr.alipay.com"));

        // checkActivities(true) makes a start with no matching activity fail, which plays a device
        // without the payment app. Both link kinds must then show the install dialog.
        shadowOf((Application) App.getContext()).checkActivities(true);
        tap(home, "alipays://platformapi/startapp?appId=2");
        assertEquals("未检测到支付宝客户端，请安装后重试。", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // reset clears the last dialog, so the next check can only see a newly shown one.
        ShadowAlertDialog.reset();
        tap(home, "https://mapi.alipay.com/gateway.do?x=1");
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());

        // The cashier page must answer with the failure toast and must not stack a page.
        tap(home, "https://mclient.alipay.com/cashier/mobilepay.htm?x=1");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("支付失败了～", ShadowToast.getTextOfLatestToast());
        assertEquals(1, pages(home));
    }

    @Test
    public void theWeChatPayCheckIsSentWithThePagesReferer() throws Exception {
        HomeActivity home = startAtHome();
        // A certificate for the payment host goes into a PKCS12 trust store. The JVM's HTTPS proxy
        // is then pointed at a local MockWebServer, so the client's own fetch of the check URL is
        // tunneled there and answered over TLS.
        HeldCertificate certificate = new HeldCertificate.Builder().addSubjectAlternativeName("wx.tenpay.com").build();
        java.io.File trustStore = java.io.File.createTempFile("trust", ".p12");
        java.security.KeyStore keyStore = java.security.KeyStore.getInstance("PKCS12");
        keyStore.load(null, null);
        keyStore.setCertificateEntry("tenpay", certificate.certificate());
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(trustStore)) {
            keyStore.store(out, "secret".toCharArray());
        }
        MockWebServer tenpay = new MockWebServer();
        tenpay.useHttps(new HandshakeCertificates.Builder().heldCertificate(certificate).build().sslSocketFactory(), true);
        // The first response answers the proxy CONNECT and then switches the socket to TLS. The
        // second response is the check's body.
        tenpay.enqueue(new MockResponse().setSocketPolicy(SocketPolicy.UPGRADE_TO_SSL_AT_END));
        tenpay.enqueue(new MockResponse().setBody("checked"));
        tenpay.start();
        // The old proxy and trust-store properties are saved here and restored in finally, so
        // later tests see the JVM's settings unchanged.
        String[] keys = {"https.proxyHost", "https.proxyPort", "javax.net.ssl.trustStore", "javax.net.ssl.trustStorePassword"};
        String[] saved = new String[keys.length];
        String[] values = {"127.0.0.1", String.valueOf(tenpay.getPort()), trustStore.getPath(), "secret"};
        for (int i = 0; i < keys.length; i++) {
            saved[i] = System.getProperty(keys[i]);
            System.setProperty(keys[i], values[i]);
        }
        try {
            WebResourceResponse response = client(home).shouldInterceptRequest(home.getWebView(),
                    request("https://wx.tenpay.com/cgi-bin/mmpayweb-bin/checkmweb?prepay_id=wx1"));
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            response.getData().transferTo(body);
            assertEquals("checked", body.toString("UTF-8"));
        } finally {
            for (int i = 0; i < keys.length; i++) {
                if (saved[i] == null) {
                    System.clearProperty(keys[i]);
                } else {
                    System.setProperty(keys[i], saved[i]);
                }
            }
            tenpay.shutdown();
        }
        // The first recorded request is the CONNECT. The second must carry the check path and the
        // home page's scheme and host as its Referer.
        tenpay.takeRequest();
        RecordedRequest check = tenpay.takeRequest();
        assertEquals("/cgi-bin/mmpayweb-bin/checkmweb?prepay_id=wx1", check.getPath());
        assertEquals("http://127.0.0.1/", check.getHeader("Referer"));
    }

    @Test
    public void backGoesThroughHistoryThenPagesThenAsksBeforeLeaving() throws Exception {
        HomeActivity home = startAtHome();
        WebView first = home.getWebView();
        // While the WebView has history, back must go back within it rather than leave the page.
        shadowOf(first).setCanGoBack(true);
        home.onBackPressed();
        assertEquals(1, shadowOf(first).getGoBackInvocations());

        // With two pages stacked, back first removes the top page and returns to the first
        // WebView. Only the next press goes back in that page's history.
        tap(home, "http://127.0.0.1/goods.html");
        home.onBackPressed();
        assertEquals(1, pages(home));
        assertEquals(first, home.getWebView());
        home.onBackPressed();
        assertEquals(2, shadowOf(first).getGoBackInvocations());
        shadowOf(first).setCanGoBack(false);

        // With one page and no history, the first back press only toasts and the second finishes.
        home.onBackPressed();
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        assertTrue(!home.isFinishing());
        home.onBackPressed();
        assertTrue(home.isFinishing());
    }

    @Test
    public void cachedUrlsAreAnsweredFromTheAssetsAndOthersGoToTheNetwork() throws Exception {
        HomeActivity home = startAtHome();
        // Known cached files must be answered locally, with a MIME type that fits the file kind:
        // css, woff2 font, js, and html even with a # fragment. An unknown file must give null, so
        // the WebView fetches it itself.
        String base = "http://www.sample-site.example/004_mobile_web_site_sample_vue01/dist/";
        WebResourceResponse css = client(home).shouldInterceptRequest(home.getWebView(), request(base + "static/css/app.199d220514fad77e141b82b53b9ac72e.css"));
        assertEquals("text/css", css.getMimeType());
        assertTrue(new String(css.getData().readAllBytes(), "UTF-8").startsWith("body"));
        WebResourceResponse font = client(home).shouldInterceptRequest(home.getWebView(), request("https://img.yzcdn.cn/vant/vant-icon-0c347b.woff2"));
        assertEquals("font/woff2", font.getMimeType());
        assertEquals("application/javascript", client(home).shouldInterceptRequest(home.getWebView(), request(base + "static/js/app.70d39fe87611a5cc18ca.js")).getMimeType());
        assertEquals("text/html", client(home).shouldInterceptRequest(home.getWebView(), request(base + "index.html#/home")).getMimeType());
        assertNull(client(home).shouldInterceptRequest(home.getWebView(), request(base + "static/js/other.js")));
    }

    @Test
    public void aNewVersionIsOfferedDownloadedAndHandedToTheInstaller() throws Exception {
        // version_status 1 with url_upgrade must open UpgradeActivity and pass the status "1".
        answer("{\"url\":\"" + HOME + "\",\"version_status\":1,\"url_upgrade\":\"http://127.0.0.1/app-release.apk\"}");
        start();
        Intent offer = nextStarted();
        assertEquals(UpgradeActivity.class.getName(), offer.getComponent().getClassName());
        assertEquals("1", offer.getStringExtra("status"));

        UpgradeActivity upgrade = Robolectric.buildActivity(UpgradeActivity.class, offer).setup().get();
        // Views are reached by index: child 2 acts as the download button and child 1 as the
        // progress bar.
        ViewGroup screen = (ViewGroup) ((ViewGroup) upgrade.findViewById(android.R.id.content)).getChildAt(0);
        screen.getChildAt(2).performClick();
        Intent download = shadowOf(upgrade).getNextStartedService();
        assertEquals("http://127.0.0.1/app-release.apk", download.getStringExtra("updateUrl"));
        // Running the service with the intent must enqueue exactly one DownloadManager request. A
        // later start with a null intent must not throw.
        Robolectric.buildService(DownLoadService.class, download).create().startCommand(0, 1);
        DownloadManager downloads = (DownloadManager) App.getContext().getSystemService(Context.DOWNLOAD_SERVICE);
        assertEquals(1, shadowOf(downloads).getRequestCount());
        Robolectric.buildService(DownLoadService.class).create().get().onStartCommand(null, 0, 2);

        DownloadManager.Request apk = shadowOf(downloads).getRequest(0);
        // 30,000,000 of 60,000,000 bytes must show as 50 after a change notice on the downloads
        // URI.
        shadowOf(apk).setTotalSize(60_000_000L);
        shadowOf(apk).setBytesSoFar(30_000_000L);
        Uri changes = Uri.parse("content://downloads/my_downloads");
        upgrade.getContentResolver().notifyChange(changes, null);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(50, ((ProgressBar) screen.getChildAt(1)).getProgress());
        // Once the download succeeds, the installer intent must carry the package-archive type and
        // a file-provider content URI that ends in the apk's name.
        shadowOf(apk).setStatus(DownloadManager.STATUS_SUCCESSFUL);
        upgrade.getContentResolver().notifyChange(changes, null);
        shadowOf(Looper.getMainLooper()).idle();
        Intent install = shadowOf(upgrade).getNextStartedActivity();
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertTrue(install.getDataString().startsWith("content://com.ixdalio.yisuoyun.fileProvider/"));
        assertTrue(install.getDataString().endsWith("/app-release.apk"));
    }

    @Test
    public void aPageDownloadGoesToTheDownloadService() throws Exception {
        HomeActivity home = startAtHome();
        // A download a page starts must reach DownLoadService with its URL in updateUrl.
        shadowOf(home.getWebView()).getDownloadListener().onDownloadStart("http://127.0.0.1/file.apk", "ua", "", "application/octet-stream", 10);
        Intent service = shadowOf((Application) App.getContext()).getNextStartedService();
        assertEquals(DownLoadService.class.getName(), service.getComponent().getClassName());
        assertEquals("http://127.0.0.1/file.apk", service.getStringExtra("updateUrl"));
    }

    @Test
    public void afterBootHomeStartsWhenTheNetworkIsUpAndNotOtherwise() throws Exception {
        Intent boot = new Intent(Intent.ACTION_BOOT_COMPLETED);
        // The receiver must start nothing while offline. Once online it must start HomeActivity
        // with FLAG_ACTIVITY_NEW_TASK, and the test checks after 3.2 s of real sleep rather than
        // by idling the looper.
        network(false);
        new AutoiniciadorReceiver().onReceive(App.getContext(), boot);
        Thread.sleep(3200);
        assertNull(nextStarted());

        network(true);
        new AutoiniciadorReceiver().onReceive(App.getContext(), boot);
        Thread.sleep(3200);
        Intent home = nextStarted();
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
        assertTrue((home.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }
}

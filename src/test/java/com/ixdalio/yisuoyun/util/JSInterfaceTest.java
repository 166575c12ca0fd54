/*
 * Calls the methods the home page's JavaScript bridge exposes, through js(home), and checks what
 * each leaves behind: share log entries and toasts, WeChat mini-program requests, the cache
 * dialog, sign-out, scanning after permission results, back navigation, the second-screen dialog
 * and the file chooser. Several of these methods post work to the main thread, so tests idle the
 * main looper before they assert. Where WeChat is needed, App.wxApi is replaced by a proxy that
 * records each request.
 */
package com.ixdalio.yisuoyun.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.Display;
import android.view.ViewGroup;
import android.webkit.ValueCallback;
import android.webkit.WebView;

import com.huawei.hms.ml.scan.HmsScan;
import com.ixdalio.yisuoyun.App;
import com.ixdalio.yisuoyun.AppTestCase;
import com.ixdalio.yisuoyun.R;
import com.ixdalio.yisuoyun.ui.main.HomeActivity;
import com.quatatia.base.util.CacheUtil;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.openapi.IWXAPI;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDisplayManager;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * The page calls the object that the home page's WebView holds as "JSInterface".
 */
public class JSInterfaceTest extends AppTestCase {

    /**
     * Gives the newest message for the tag, or "" when there is none, so a failed check prints
     * text instead of throwing on an empty list.
     */
    private static String lastLog(String tag) {
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag(tag);
        return logs.isEmpty() ? "" : logs.get(logs.size() - 1).msg;
    }

    @Test
    public void shareSharesTheLinkToTheChosenPlatformAndAnEmptyTitleIsReplaced() throws Exception {
        HomeActivity home = startAtHome();
        // weixin_wxcircle shares to WEIXIN_CIRCLE and weixin to WEIXIN; the share carries link,
        // title and description, and a success toast follows.
        js(home).appShare("", "{\"shareTitle\":\"T\",\"shareDesc\":\"D\",\"shareLink\":\"http://127.0.0.1/s\",\"sharePlatform\":\"weixin_wxcircle\"}");
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(lastLog("ShareAction"), lastLog("ShareAction").startsWith("share to WEIXIN_CIRCLE: UMWeb{url=http://127.0.0.1/s, title=T, description=D"));
        assertEquals("分享成功啦", ShadowToast.getTextOfLatestToast());

        // An empty shareTitle is replaced by a fixed placeholder title.
        js(home).appShare("", "{\"shareTitle\":\"\",\"shareLink\":\"http://127.0.0.1/s\",\"sharePlatform\":\"weixin\"}");
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(lastLog("ShareAction"), lastLog("ShareAction").startsWith("share to WEIXIN: UMWeb{url=http://127.0.0.1/s, title=前端没有传值"));
    }

    @Test
    public void miniProgramNeedsWeChatThenItsIdAndPath() throws Exception {
        HomeActivity home = startAtHome();
        // Without a WeChat API the call ends in the install-WeChat toast.
        js(home).h5AppWxProgram("", "{\"h5AppWxProgramUrl\":\"pages/order?id=1\"}");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("请先安装微信", ShadowToast.getTextOfLatestToast());

        List<Object> sent = new ArrayList<>();
        App.wxApi = (IWXAPI) Proxy.newProxyInstance(IWXAPI.class.getClassLoader(), new Class<?>[]{IWXAPI.class},
                (proxy, method, args) -> method.getName().equals("sendReq") && sent.add(args[0]) || method.getReturnType() == boolean.class ? true : null);
        js(home).h5AppWxProgram("", "{\"h5AppWxProgramUrl\":\"pages/order?id=1\"}");
        WXLaunchMiniProgram.Req req = (WXLaunchMiniProgram.Req) sent.get(0);
        // The mini-program id comes from configuration, and the page's URL becomes the launch path
        // unchanged.
        assertEquals("YOUR_MINI_PROGRAM_ID", req.userName);
        assertEquals("pages/order?id=1", req.path);
        // An empty path sends no request, leaving the one already recorded.
        js(home).h5AppWxProgram("", "{\"h5AppWxProgramUrl\":\"\"}");
        assertEquals(1, sent.size());
    }

    @Test
    public void thePushIdIsReadAndLogged() throws Exception {
        HomeActivity home = startAtHome();
        // The bridge reads id_sns from the JSON and logs it under the HomeBaseActivity tag.
        js(home).idSnsPush("", "{\"id_sns\":\"sns-9\",\"nick_name\":\"n\"}");
        assertEquals("jsPushKey: sns-9", lastLog("HomeBaseActivity:"));
    }

    @Test
    public void cacheClearingAsksWithTheSizeAndEmptiesTheCaches() throws Exception {
        HomeActivity home = startAtHome();
        // Both caches are emptied first, so the first call finds nothing to clear and toasts that
        // instead of asking.
        CacheUtil.clearCache(home);
        CacheUtil.clearCacheDirs(home);
        js(home).appCookieClear("", "");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("已经达到最佳状态，无需清理～", ShadowToast.getTextOfLatestToast());

        try (FileOutputStream out = new FileOutputStream(new File(home.getCacheDir(), "page.cache"))) {
            // 1536 KB of data makes the cache 1.5MB, the size the dialog quotes; confirming
            // empties it to 0K, clears the WebView cache, and toasts the 1.5MB figure.
            out.write(new byte[1536 * 1024]);
        }
        js(home).appCookieClear("", "");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("当前应用缓存：1.5MB是否清理？", shadowOf(dialog).getMessage().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("0K", CacheUtil.getTotalCacheSize(home));
        assertTrue(shadowOf(home.getWebView()).wasClearCacheCalled());
        assertEquals("清理无用缓存成功，当前app缓存状态：1.5MB", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void exitLoginForgetsTheUserThenAsksForTheHomePageAnew() throws Exception {
        config().setUserInfo("key-7");
        HomeActivity home = startAtHome();
        answer("{\"url\":\"" + HOME + "\"}");
        // Sign-out clears the user key, sets the saved URL to the text "undefined", and toasts at
        // once.
        js(home).exitLogin("", "");
        assertEquals("", config().getUserKey());
        assertEquals("undefined", config().getSavedUrl());
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("即将抹除用户操作痕迹"));

        // After five seconds of main-looper time it toasts success and asks for the home page
        // again; that second request no longer carries pre_cmd_para_cookie_4_app.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertTrue(ShadowToast.showedToast("注销成功！"));
        waitFor(() -> backend.getRequestCount() == 2);
        backend.takeRequest();
        assertFalse(backend.takeRequest().getPath().contains("pre_cmd_para_cookie_4_app"));
    }

    @Test
    public void scanAsksForBothPermissionsAndHandsTheResultToThePage() throws Exception {
        HomeActivity home = startAtHome();
        js(home).appScan("onScanned", "");
        ShadowActivity.PermissionsRequest asked = shadowOf(home).getLastRequestedPermission();
        // Scanning asks for camera and storage under request code 5400; with storage denied, the
        // drain below finds no scanner started under 1765.
        assertEquals(5400, asked.requestCode);
        assertEquals(Manifest.permission.CAMERA, asked.requestedPermissions[0]);
        assertEquals(Manifest.permission.READ_EXTERNAL_STORAGE, asked.requestedPermissions[1]);
        int granted = PackageManager.PERMISSION_GRANTED;
        home.onRequestPermissionsResult(5400, asked.requestedPermissions, new int[]{granted, PackageManager.PERMISSION_DENIED});
        ShadowActivity.IntentForResult started;
        while ((started = shadowOf(home).getNextStartedActivityForResult()) != null) {
            assertTrue(started.requestCode != 1765);
        }

        // With both granted the scanner starts under 1765.
        home.onRequestPermissionsResult(5400, asked.requestedPermissions, new int[]{granted, granted});
        ShadowActivity.IntentForResult scan = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(1765, scan.requestCode);
        shadowOf(home).receiveResult(scan.intent, Activity.RESULT_OK, new Intent());
        // A result without SCAN_RESULT evaluates nothing; with one, its text reaches the named
        // page function as a quoted string with inner quotes escaped.
        assertNull(shadowOf(home.getWebView()).getLastEvaluatedJavascript());
        shadowOf(home).receiveResult(scan.intent, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", new HmsScan("code \"1\"")));
        assertEquals("javascript:onScanned(\"code \\\"1\\\"\")", shadowOf(home.getWebView()).getLastEvaluatedJavascript());
    }

    @Test
    public void backFromThePageShowsTheGivenUrlAfterThePop() throws Exception {
        HomeActivity home = startAtHome();
        // A second page is added so there is one to pop; offline, appBack leaves both pages as
        // they were.
        home.addWebView("http://127.0.0.1/goods.html");
        network(false);
        js(home).appBack("", "http://127.0.0.1/cart.html");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, pages(home));

        network(true);
        // Online, two pages remain with cart.html loaded, and one back press leaves a single page.
        js(home).appBack("", "http://127.0.0.1/cart.html");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, pages(home));
        assertEquals("http://127.0.0.1/cart.html", loaded(home));
        home.onBackPressed();
        assertEquals(1, pages(home));
    }

    @Test
    public void theCashBoxWriteRunsAndFailsHarmlessly() throws Exception {
        HomeActivity home = startAtHome();
        // The cash-box write must not crash or finish the activity.
        js(home).OpenCashBox("", "");
        assertFalse(home.isFinishing());
    }

    @Test
    public void dualScreenShowsThePageOnTheSecondDisplayAtTheFirstCall() throws Exception {
        HomeActivity home = startAtHome();
        // A null share must not open any dialog; once an external display is added, jsDualScreen
        // shows a dialog whose frame's WebView loads mScreenUrl.
        home.shareWeixinCircle(null);
        assertNull(ShadowDialog.getLatestDialog());
        ShadowDisplayManager.addDisplay("w1280dp-h720dp", Display.TYPE_EXTERNAL);
        js(home).jsDualScreen("", "{\"mScreenUrl\":\"http://127.0.0.1/screen2.html\"}");
        shadowOf(Looper.getMainLooper()).idle();
        ViewGroup frame = ShadowDialog.getLatestDialog().findViewById(R.id.double_screen_frame);
        assertEquals("http://127.0.0.1/screen2.html", shadowOf((WebView) frame.getChildAt(0)).getLastLoadedUrl());

        // A null argument ends in the cannot-receive toast rather than a dialog.
        home.showDualScreen(null);
        assertEquals("无法接收到值", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void fileUploadHandsThePickedOrTakenPictureOrNothingToThePage() throws Exception {
        HomeActivity home = startAtHome();
        List<Uri[]> received = new ArrayList<>();
        ValueCallback<Uri[]> callback = received::add;
        Uri picked = Uri.parse("content://media/external/images/media/7");
        // Three chooser rounds under request code 606: a picked content Uri, then OK without data,
        // which gives the camera capture's FileProvider Uri, then a cancel.
        for (int resultCode : new int[]{Activity.RESULT_OK, Activity.RESULT_OK, Activity.RESULT_CANCELED}) {
            shadowOf(home.getWebView()).getWebChromeClient().onShowFileChooser(home.getWebView(), callback, null);
            ShadowActivity.IntentForResult chooser = shadowOf(home).getNextStartedActivityForResult();
            assertEquals(606, chooser.requestCode);
            assertEquals(Intent.ACTION_PICK, ((Intent) chooser.intent.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
            // Only the first round returns data; later rounds return null, which is what makes the
            // app fall back to the camera file or to nothing.
            shadowOf(home).receiveResult(chooser.intent, resultCode, received.isEmpty() ? new Intent().setData(picked) : null);
        }
        // The chooser's first extra intent is the camera capture whose file backs the second
        // round's Uri.
        Intent camera = (Intent) IntentUtil.createImageChooserIntent(home).getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS)[0];
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        assertEquals(picked, received.get(0)[0]);
        assertTrue(received.get(1)[0].toString().startsWith("content://com.ixdalio.yisuoyun.fileProvider/"));
        // A cancel still calls back, with an empty array, so the page's chooser is not left
        // waiting.
        assertEquals(0, received.get(2).length);
    }
}

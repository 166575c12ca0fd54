/*
 * Drives the home screen's sign-in paths through its page bridge and checks what reaches the
 * backend and the web view. A WeChat or Alipay sign-in sends an auth request, passes the returned
 * code to the backend, and ends when the WebView loads the signed-in URL from the reply and the
 * config saves it. Other tests cover the user key the page hands to the cookie bridge, and the
 * start-up logs and permission request. Backend requests are taken in the order they were made, so
 * the number of takeRequest calls decides which request an assertion checks.
 */
package com.ixdalio.yisuoyun.ui.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.ixdalio.yisuoyun.App;
import com.ixdalio.yisuoyun.AppTestCase;
import com.ixdalio.yisuoyun.wxapi.WXEntryActivity;
import com.quatatia.base.activity.HomeBaseActivity;
import com.quatatia.base.util.CookieBridge;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SignInTest extends AppTestCase {

    /**
     * Prefix of the signed-in URL; a test appends its login code, so for code "c" the page must
     * load SIGNED_IN + "c".
     */
    private static final String SIGNED_IN = "http://127.0.0.1/front_page_index.html?type_from_login=101&login_code=";

    /**
     * Waits until the WebView shows the signed-in URL for this code, then requires the config to
     * have saved that same URL.
     */
    private void signedInWith(HomeActivity home, String code) throws Exception {
        waitFor(() -> SIGNED_IN.concat(code).equals(loaded(home)));
        assertEquals(SIGNED_IN + code, config().getSavedUrl());
    }

    @Test
    public void weChatLoginSendsTheAuthAndTheReturnedCodeSignsIn() throws Exception {
        config().setWeChatAppId("wx-app");
        List<Object> sent = new ArrayList<>();
        // Records every sendReq argument and answers true to boolean methods, so the app treats
        // WeChat as present and accepting.
        App.wxApi = (IWXAPI) Proxy.newProxyInstance(IWXAPI.class.getClassLoader(), new Class<?>[]{IWXAPI.class}, (proxy, method, args) -> {
            if (method.getName().equals("sendReq")) {
                sent.add(args[0]);
            }
            return method.getReturnType() == boolean.class ? true : null;
        });
        HomeActivity home = startAtHome();
        js(home).appWeChatSign("", "");
        // The first request sent must be a SendAuth asking for user info, with the configured app
        // id as its state.
        SendAuth.Req req = (SendAuth.Req) sent.get(0);
        assertEquals("snsapi_userinfo", req.scope);
        assertEquals("wx-app", req.state);

        // Two rounds: an empty parameter transfer gives code "c" and no parameter_transfer in the
        // request, while "pt-1" gives "cpt-1" with parameter_transfer=pt-1 appended.
        for (String transfer : new String[]{"", "pt-1"}) {
            home.getSharedPreferences("parametertransferSp", Context.MODE_PRIVATE).edit().putString("parameter_transfer", transfer).apply();
            answer("{\"url\":\"" + SIGNED_IN + "c" + transfer + "\"}");
            SendAuth.Resp resp = new SendAuth.Resp();
            resp.code = "c" + transfer;
            Robolectric.buildActivity(WXEntryActivity.class).setup().get().onResp(resp);
            assertEquals("c" + transfer, home.getSharedPreferences("WX_SP", Context.MODE_PRIVATE).getString("code", ""));
            signedInWith(home, "c" + transfer);
        }
        // Skips the request made before the sign-ins; the next two are the WeChat sign-ins in loop
        // order.
        backend.takeRequest();
        assertTrue(backend.takeRequest().getPath().endsWith("&code=c&id_public_data_admin_user=-1&app_type=4"));
        assertTrue(backend.takeRequest().getPath().endsWith("&code=cpt-1&parameter_transfer=pt-1&id_public_data_admin_user=-1&app_type=4"));

        // With wxCodeI set, a response carrying no code must not reach the backend, so after the
        // wait the count stays at 3.
        home.getSharedPreferences("WX_CODE", Context.MODE_PRIVATE).edit().putBoolean("wxCodeI", true).apply();
        Robolectric.buildActivity(WXEntryActivity.class).setup().get().onResp(new SendAuth.Resp());
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(3, backend.getRequestCount());
    }

    @Test
    public void alipayLoginAuthorizesWithTheBackendsKeyAndSignsIn() throws Exception {
        HomeActivity home = startAtHome();
        // Each of the first two replies makes one tap end in the empty-key toast; the loop waits
        // for the toast count to reach 1, then 2.
        answer("{\"sign\":\"s\"}");
        answer(null);
        for (int shown = 1; shown <= 2; shown++) {
            js(home).appALiSign("", "");
            int toasts = shown;
            waitFor(() -> ShadowToast.shownToastCount() == toasts);
            assertEquals("密钥为空", ShadowToast.getTextOfLatestToast());
        }

        // This reply's page_content becomes the auth info for AuthTask.authV2, which always
        // grants; the next reply gives the signed-in URL.
        answer("{\"sign\":\"s\",\"page_content\":\"apiname=com.alipay.account.auth&app_id=1\"}");
        answer("{\"url\":\"" + SIGNED_IN + "ali\"}");
        js(home).appALiSign("", "");
        signedInWith(home, "ali");
        backend.takeRequest();
        backend.takeRequest();
        backend.takeRequest();
        backend.takeRequest();
        String userInfo = backend.takeRequest().getPath();
        // authV2 builds the user id as 2088 plus twelve digits from the auth info's hash, hence
        // the pattern; Alipay sends app_type 5 where WeChat sends 4.
        assertTrue(userInfo, userInfo.matches(".*invoke_method=app_acquire_user_info&code=2088\\d+&id_public_data_admin_user=-1&app_type=5"));

        // The private handler is reached by reflection so an Alipay result can be posted directly;
        // status 6001, unlike the 9000 authV2 returns, must give the failure toast.
        Field handler = HomeBaseActivity.class.getDeclaredField("handler");
        handler.setAccessible(true);
        ((Handler) handler.get(home)).obtainMessage(748, Collections.singletonMap("resultStatus", "6001")).sendToTarget();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("支付宝授权失败", ShadowToast.getTextOfLatestToast());

        answer(null);
        home.getPresenter().loadUserInfo("2088");
        waitFor(() -> "失败".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("失败", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void thePagesUserKeyIsStoredReportedAndPushedBack() throws Exception {
        HomeActivity home = startAtHome();
        shadowOf(home.getWebView()).getWebViewClient().onPageFinished(home.getWebView(), HOME);
        assertTrue(loaded(home).startsWith("javascript:(function(){"));

        // The bridge stores the key from the page, reports it as msg_type_login, and calls the
        // reply's page_content function with the key.
        answer("{\"page_content\":\"onLogin\"}");
        ((CookieBridge) shadowOf(home.getWebView()).getJavascriptInterface("getWebCookie")).getPrecmdParaCookie4App("agent-5");
        assertEquals("agent-5", config().getUserKey());
        waitFor(() -> shadowOf(home.getWebView()).getLastEvaluatedJavascript() != null);
        assertEquals("javascript:onLogin('agent-5')", shadowOf(home.getWebView()).getLastEvaluatedJavascript());
        backend.takeRequest();
        assertTrue(backend.takeRequest().getPath().endsWith("&msg_type_login=agent-5"));

        // With the user info cleared, a push for another method must leave onLogin('agent-5') as
        // the last evaluated script.
        config().setUserInfo(null);
        home.onPushMethod("onOther");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("javascript:onLogin('agent-5')", shadowOf(home.getWebView()).getLastEvaluatedJavascript());
    }

    @Test
    public void homeStartsWeChatBuglyUmengAndAsksForStorage() throws Exception {
        HomeActivity home = startAtHome();
        assertEquals("initBugly: onSeccuss", ShadowLog.getLogsForTag("jdoe:").get(0).msg);
        assertEquals("preInit YOUR_UMENG_APP_KEY Umeng", ShadowLog.getLogsForTag("UMConfigure").get(0).msg);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertTrue(ShadowLog.getLogsForTag("UMConfigure").get(1).msg.startsWith("init YOUR_UMENG_APP_KEY Umeng"));
        String[] asked = shadowOf(home).getLastRequestedPermission().requestedPermissions;
        assertEquals(Manifest.permission.READ_PHONE_STATE, asked[asked.length - 1]);
        assertFalse(home.isFinishing());
    }
}

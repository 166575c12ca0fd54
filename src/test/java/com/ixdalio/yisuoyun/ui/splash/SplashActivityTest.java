/*
 * Tests the splash screen. On launch it asks the backend for the app config, stores the WeChat
 * keys from it, shows an optional startup picture and a countdown, and then opens HomeActivity,
 * adding the guide pictures on a first launch. A first launch shows the agreement dialog before
 * that. Its links switch the dialog to an in-dialog page, agreeing lets the countdown lead on, and
 * refusing exits. Most tests set the first-launch flag and the backend replies before launching,
 * then move the main looper's clock to see where the splash ends.
 */
package com.ixdalio.yisuoyun.ui.splash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import com.ixdalio.yisuoyun.App;
import com.ixdalio.yisuoyun.AppTestCase;
import com.ixdalio.yisuoyun.R;
import com.ixdalio.yisuoyun.ui.main.HomeActivity;
import com.quatatia.base.data.bean.SerMap;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.security.Permission;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;

public class SplashActivityTest extends AppTestCase {

    /**
     * Guide pictures listed with key 2 before key 1; the guide test still expects g1.png first, so
     * the shown order does not follow the JSON order.
     */
    private static final String GUIDE = "\"configuration_picture_yindao\":{\"2\":\"http://127.0.0.1/g2.png\",\"1\":\"http://127.0.0.1/g1.png\"}";

    /**
     * Returns only once createPresenter().getSplashData() is non-null, so the config reply has
     * been handled before the test goes on.
     */
    private SplashActivity launch() throws InterruptedException {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        waitFor(() -> splash.createPresenter().getSplashData() != null);
        return splash;
    }

    private static TextView timer(SplashActivity splash) {
        return splash.findViewById(R.id.tv_timer_enter);
    }

    /**
     * Runs five seconds of main-looper time, enough for the countdown to end, and returns the next
     * started activity; null means the splash went nowhere.
     */
    private static Intent countdownEnds(SplashActivity splash) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        return shadowOf(splash).getNextStartedActivity();
    }

    @Test
    public void configStoresTheWeChatKeysAndAnEmptyOneLeavesTheStoredValue() throws Exception {
        // The reply carries a new app id and an empty secret; the id replaces the stored one,
        // while the empty secret must leave "stored-secret" in place.
        config().setUserInfo("key-7");
        config().setWeChatSecret("stored-secret");
        answer("{\"NATIVE_APP_NAKE_APP_ID\":\"wx-new\",\"NATIVE_APP_NAKE_SECRET\":\"\"}");

        launch();

        assertEquals("wx-new", config().getWeChatAppId());
        assertEquals("stored-secret", config().getWeChatSecret());
        // The config request carries the stored user info as pre_cmd_para_cookie_4_app and ends
        // with the admin user id -1.
        String path = backend.takeRequest().getPath();
        assertTrue(path, path.startsWith("/app_store_mgr?invoke_method=public_page_latest_version_4_all"));
        assertTrue(path, path.endsWith("&pre_cmd_para_cookie_4_app=key-7&id_public_data_admin_user=-1"));
    }

    @Test
    public void failedRequestOrEmptyAnswerStopsAtTheSplash() throws Exception {
        // First launch is turned off so no dialog stands in the way; the first splash gets the
        // answer(null) reply, the second a 500.
        config().setFirstLaunch(false);
        answer(null);
        backend.enqueue(new MockResponse().setResponseCode(500));

        for (int i = 1; i <= 2; i++) {
            SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
            int request = i;
            // Waiting for request i ties each splash to its own reply, and the sleep lets that
            // reply be handled before checking that nothing starts.
            waitFor(() -> backend.getRequestCount() == request);
            Thread.sleep(200);
            assertNull(countdownEnds(splash));
            // The timer keeps its bare label with no digit, showing the countdown never began.
            assertEquals("跳过", timer(splash).getText().toString());
            assertNull(ShadowAlertDialog.getLatestAlertDialog());
        }
    }

    @Test
    public void splashPictureIsTheLargestThatFitsTheScreen() {
        SplashPresenter presenter = new SplashPresenter(App.getContext(), null);
        Map<String, String> pictures = new HashMap<>();
        pictures.put("720x1280", "small");
        pictures.put("1080x1920", "large");
        pictures.put("1440x2560", "too large");
        pictures.put("default", "unnamed");

        // Worked cases: a 1080x2340 screen takes 1080x1920 because 1440x2560 is too wide and tall;
        // 800x1280 fits only 720x1280, since 1080 exceeds 800; 480x800 fits none and gets null, as
        // do empty and null maps, and the "default" key is never picked.
        assertEquals("large", presenter.getSplashImageUrl(1080, 2340, pictures));
        assertEquals("small", presenter.getSplashImageUrl(800, 1280, pictures));
        assertNull(presenter.getSplashImageUrl(480, 800, pictures));
        assertNull(presenter.getSplashImageUrl(1080, 1920, new HashMap<>()));
        assertNull(presenter.getSplashImageUrl(1080, 1920, null));
    }

    @Test
    public void aPictureHidesTheTitlesAndBothWaysTheCountdownFollows() throws Exception {
        // The first launch's reply offers two startup pictures and the second's none; only the
        // picture case hides the title and company text.
        config().setFirstLaunch(false);
        answer("{\"configuration_picture_qidong\":{\"320x470\":\"http://127.0.0.1/s.png\",\"2000x3000\":\"http://127.0.0.1/l.png\"}}");
        answer("{}");

        SplashActivity withPicture = launch();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(View.GONE, withPicture.findViewById(R.id.tv_title).getVisibility());
        assertEquals(View.GONE, withPicture.findViewById(R.id.tv_inc).getVisibility());
        // One second into the countdown the timer shows the skip label with a single digit from 0
        // to 4.
        assertTrue(timer(withPicture).getText().toString().matches("跳过[0-4]"));

        SplashActivity without = launch();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(View.VISIBLE, without.findViewById(R.id.tv_title).getVisibility());
        assertTrue(timer(without).getText().toString().matches("跳过[0-4]"));
    }

    @Test
    public void theCountdownCountsDownAndSkipOpensHomeAtOnce() throws Exception {
        config().setFirstLaunch(false);
        answer("{}");
        SplashActivity splash = launch();
        List<String> shown = new ArrayList<>();
        // Three readings a second apart: the first shows 4 or 5, all three differ, and nothing
        // starts before the countdown ends.
        for (int second = 0; second < 3; second++) {
            shown.add(timer(splash).getText().toString());
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        }
        assertTrue(shown.toString(), shown.get(0).matches("跳过[45]"));
        assertEquals(shown.toString(), 3, new HashSet<>(shown).size());
        assertNull(shadowOf(splash).getNextStartedActivity());

        // Tapping the timer opens home at once and finishes the splash.
        timer(splash).performClick();
        assertEquals(HomeActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void anAnswerAfterSkipStartsNothing() throws Exception {
        config().setFirstLaunch(false);
        // The reply is held back 500 ms, so the skip tap comes first; once the late data is
        // handled, the countdown must not start a second home.
        backend.enqueue(new MockResponse().setBody("{\"status\":0,\"msg\":\"\",\"return_data\":{}}").setHeadersDelay(500, TimeUnit.MILLISECONDS));
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        timer(splash).performClick();
        assertEquals(HomeActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        waitFor(() -> splash.createPresenter().getSplashData() != null);
        assertNull(countdownEnds(splash));
    }

    @Test
    public void firstLaunchAgreementLinksShowThePagesAndAgreeingStartsTheCountdown() throws Exception {
        // First-launch flag is left as it is, so the agreement dialog opens and a timer tap behind
        // it starts nothing.
        answer("{\"url_user_agreement\":\"http://127.0.0.1/agreement.html\",\"url_user_policy\":\"http://127.0.0.1/policy.html\"}");
        SplashActivity splash = launch();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        TextView title = dialog.findViewById(R.id.tv_title);
        TextView content = dialog.findViewById(R.id.tv_content);
        View web = dialog.findViewById(R.id.user_web);

        timer(splash).performClick();
        assertNull(shadowOf(splash).getNextStartedActivity());

        ((Spanned) content.getText()).getSpans(66, 72, ClickableSpan.class)[0].onClick(content);
        assertEquals("用户协议", title.getText().toString());
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.user_web_frame).getVisibility());
        assertEquals("http://127.0.0.1/agreement.html", shadowOf((android.webkit.WebView) web).getLastLoadedUrl());

        // The left toolbar button switches the dialog back to the agreement text.
        dialog.findViewById(R.id.toolbar_left_protocol).performClick();
        assertEquals("用户协议与隐私政策", title.getText().toString());
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.user_scroll).getVisibility());

        ((Spanned) content.getText()).getSpans(73, 79, ClickableSpan.class)[0].onClick(content);
        assertEquals("隐私政策", title.getText().toString());
        assertEquals("http://127.0.0.1/policy.html", shadowOf((android.webkit.WebView) web).getLastLoadedUrl());

        // Agreeing hides the dialog, after which a timer tap opens home.
        dialog.findViewById(R.id.tv_agree).performClick();
        assertFalse(dialog.isShowing());
        timer(splash).performClick();
        assertEquals(HomeActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void refusingTheAgreementKeepsTheFirstLaunchFlagAndFinishes() throws Exception {
        answer("{}");
        SplashActivity splash = launch();
        // Refusing calls System.exit(0); this security manager allows every permission but throws
        // on exit, so the exit becomes a checkable exception, and finally restores the previous
        // one.
        SecurityManager previous = System.getSecurityManager();
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        try {
            ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.tv_cancel).performClick();
        } catch (SecurityException expected) {
            assertEquals("exit 0", expected.getMessage());
        } finally {
            System.setSecurityManager(previous);
        }
        // Refusing leaves the first-launch flag set and finishes the splash.
        assertTrue(config().isFirstLaunch());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void guideShowsOnTheFirstLaunchInOrderThenTheNextLaunchGoesStraightHome() throws Exception {
        // Replies in order: the first launch's config with the guide, the home page's request, and
        // the second launch's config with the same guide.
        answer("{" + GUIDE + "}");
        answer("{\"url\":\"http://127.0.0.1/front_page_index.html?a=1\"}");
        answer("{" + GUIDE + "}");
        SplashActivity first = launch();
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.tv_agree).performClick();
        // After agreeing, the intent from the countdown carries the guide as a SerMap with both
        // pictures.
        Intent next = countdownEnds(first);
        SerMap guide = (SerMap) next.getSerializableExtra("configuration_picture_yindao");
        assertEquals(2, guide.getMap().size());

        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, next).setup().get();
        View guideView = home.findViewById(R.id.iv_guide);
        // The Glide target tag holds the requested image, so it tells which guide picture is on
        // screen; each tap moves on and the last one hides the guide.
        assertTrue(String.valueOf(guideView.getTag(R.id.glide_custom_view_target_tag)).contains("g1.png"));
        guideView.performClick();
        assertEquals(View.VISIBLE, guideView.getVisibility());
        assertTrue(String.valueOf(guideView.getTag(R.id.glide_custom_view_target_tag)).contains("g2.png"));
        guideView.performClick();
        assertEquals(View.GONE, guideView.getVisibility());
        waitFor(() -> home.getWebView() != null);

        // The second launch is no longer a first launch, so its intent carries no guide even
        // though the reply has one.
        Intent again = countdownEnds(launch());
        assertNull(again.getSerializableExtra("configuration_picture_yindao"));
        assertFalse(config().isFirstLaunch());
    }

    @Test
    public void withoutGuideConfigTheFirstLaunchGoesStraightHome() throws Exception {
        answer("{}");
        SplashActivity splash = launch();
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.tv_agree).performClick();
        // With no guide in the config, the countdown goes straight to home, and agreeing still
        // clears the first-launch flag.
        Intent next = countdownEnds(splash);
        assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
        assertNull(next.getSerializableExtra("configuration_picture_yindao"));
        assertFalse(config().isFirstLaunch());
    }

    @Test
    public void offlineShowsTheToastAsksNothingAndStillShowsTheAgreement() {
        // Offline, the splash shows the network toast, sends no request, and still opens the
        // agreement dialog.
        network(false);
        Robolectric.buildActivity(SplashActivity.class).setup();
        assertEquals("请检查网络连接", ShadowToast.getTextOfLatestToast());
        assertEquals(0, backend.getRequestCount());
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
    }
}

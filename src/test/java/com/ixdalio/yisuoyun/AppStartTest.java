/*
 * Checks the path from splash to home on a launch that is not the first. With the home page
 * answered, SplashActivity must open HomeActivity once its countdown has run. HomeActivity must
 * then load the configured page with the admin id appended.
 */
package com.ixdalio.yisuoyun;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.ixdalio.yisuoyun.ui.main.HomeActivity;
import com.ixdalio.yisuoyun.ui.splash.SplashActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.time.Duration;

public class AppStartTest extends AppTestCase {

    @Test
    public void countdownEndOpensHomeWithTheConfiguredPage() throws Exception {
        config().setFirstLaunch(false);
        String page = "http://127.0.0.1/front_page_index.html?type_from_login=101";
        // The backend answers in order, so two copies are queued: one for the splash screen's
        // request and one for HomeActivity's.
        answer("{\"url\":\"" + page + "\"}");
        answer("{\"url\":\"" + page + "\"}");

        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        waitFor(() -> splash.createPresenter().getSplashData() != null);
        // Five simulated seconds let the countdown run out without any real waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());

        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, next).setup().get();
        waitFor(() -> home.getWebView() != null);
        assertEquals(page + "&id_public_data_admin_user=-1", shadowOf(home.getWebView()).getLastLoadedUrl());
    }
}

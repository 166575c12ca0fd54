package com.ixdalio.yisuoyun;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.ixdalio.yisuoyun.ui.main.HomeActivity;
import com.ixdalio.yisuoyun.ui.splash.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import backend.BackendServer;

/**
 * Starts the app as the README says: the backend stand-in on this machine, then, with Robolectric
 * as the host, SplashActivity as the launcher starts it, and whatever screen it opens next. It prints
 * what each screen shows. The app starts twice: a first launch, then the next one. Run it with
 * mvn -q test -Dtest=AppLauncher (its name keeps it out of the test run).
 */
@RunWith(RobolectricTestRunner.class)
public class AppLauncher {

    @Test
    public void launch() throws Exception {
        BackendServer backend = BackendServer.start(0, BackendServer.DATA);
        System.setProperty("api.base", backend.baseUrl());
        System.out.println("backend stand-in: " + backend.baseUrl());
        try {
            start("first launch");
            start("next launch");
        } finally {
            System.clearProperty("api.base");
            backend.stop();
        }
    }

    private static void start(String which) throws InterruptedException {
        System.out.println("\n== " + which + ": SplashActivity ==");
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        TextView timer = splash.findViewById(R.id.tv_timer_enter);
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null || !timer.getText().toString().equals("跳过"));
        printText(splash, R.id.tv_title, "title");
        printText(splash, R.id.tv_inc, "footer");
        System.out.println("splash picture: " + (splash.findViewById(R.id.tv_title).getVisibility() == View.VISIBLE ? "none" : "shown"));

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("agreement dialog: " + text(dialog.findViewById(R.id.tv_title)));
            System.out.println("  " + text(dialog.findViewById(R.id.tv_content)).replace("\n", "\n  "));
            System.out.println("  buttons: " + text(dialog.findViewById(R.id.tv_cancel)) + " / " + text(dialog.findViewById(R.id.tv_agree)));
            System.out.println("(the user taps " + text(dialog.findViewById(R.id.tv_agree)) + ")");
            dialog.findViewById(R.id.tv_agree).performClick();
        }
        Intent next = null;
        for (int second = 0; second < 6 && next == null; second++) {
            System.out.println("countdown: " + timer.getText());
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            next = nextScreen(splash);
        }
        if (next == null) {
            System.out.println("SplashActivity opened no other screen");
            return;
        }

        System.out.println("\n== " + which + ": " + next.getComponent().getShortClassName() + " ==");
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, next).setup().get();
        waitFor(() -> home.getWebView() != null);
        View guide = home.findViewById(R.id.iv_guide);
        while (guide.getVisibility() == View.VISIBLE) {
            System.out.println("guide picture shown (the user taps it)");
            guide.performClick();
        }
        System.out.println("WebView loads: " + (home.getWebView() == null ? "nothing" : shadowOf(home.getWebView()).getLastLoadedUrl()));
    }

    /**
     * The next screen the activity started (requests such as a permission dialog's are passed over).
     */
    private static Intent nextScreen(Activity activity) {
        Intent started;
        while ((started = shadowOf(activity).getNextStartedActivity()) != null) {
            if (started.getComponent() != null) {
                return started;
            }
        }
        return null;
    }

    private static void printText(Activity activity, int id, String name) {
        View view = activity.findViewById(id);
        System.out.println(name + ": " + (view.getVisibility() == View.VISIBLE ? text(view) : "(hidden)"));
    }

    private static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    /**
     * Runs the main thread until the condition holds (answers from the backend arrive on it), 10 s at most.
     */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < deadline) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}

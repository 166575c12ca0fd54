package com.ixdalio.yisuoyun;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.quatatia.base.util.AppConfig;
import com.quatatia.base.util.HttpUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

/**
 * Each test gets a backend (a MockWebServer, reached through the api.base setting) and an app
 * whose singletons start anew, as in a new process.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {

    protected MockWebServer backend;

    @Before
    public void startBackend() throws Exception {
        Field instance = AppConfig.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        App.wxApi = null;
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
}

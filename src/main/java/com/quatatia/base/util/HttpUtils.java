/*
 * Sends GET requests through one shared OkHttpClient and hands each answer's return_data, parsed
 * into a ReturnDataBean, to a callback posted on the main looper. When the api.base system
 * property is set and the URL begins with the caller's base, that base is replaced by the
 * property's value, which lets tests send requests to a local server. Transport failures, non-2xx
 * codes and unreadable bodies all end in onFailure, also on the main thread.
 */
package com.quatatia.base.util;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.quatatia.base.data.bean.ReturnDataBean;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * GET requests to the backend. Every answer has the form
 * {"status":0,"msg":"","return_data":{...}}; the callback gets return_data on the main thread.
 */
public class HttpUtils {

    /**
     * Set (for example -Dapi.base=http://127.0.0.1:8080/) to send every request to that base in
     * place of the one the caller names.
     */
    public static final String API_BASE_PROPERTY = "api.base";

    /**
     * Every call shares this one client, so its connection pool and dispatcher threads are shared
     * too.
     */
    private static final OkHttpClient CLIENT = new OkHttpClient();

    public interface HttpCallback {
        /**
         * @param returnDataBean the answer's return_data, null when the answer has none
         */
        void onSuccess(ReturnDataBean returnDataBean);

        void onFailure(Exception e);
    }

    public static class HttpRequest {

        public static void request(String baseUrl, String url, HttpCallback callback) {
            String apiBase = System.getProperty(API_BASE_PROPERTY);
            if (apiBase != null && url.startsWith(baseUrl)) {
                url = apiBase + url.substring(baseUrl.length());
            }
            // enqueue runs these callbacks on OkHttp's threads, which is why every result is
            // posted to the main looper.
            CLIENT.newCall(new Request.Builder().url(url).build()).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    new Handler(Looper.getMainLooper()).post(() -> callback.onFailure(e));
                }

                @Override
                public void onResponse(Call call, Response response) {
                    // try-with-resources closes the response on every path, including the thrown
                    // non-2xx case.
                    try (Response answer = response) {
                        if (!answer.isSuccessful()) {
                            throw new IOException("HTTP " + answer.code());
                        }
                        // A body that is not a JSON object throws here, and the catch reports it
                        // through onFailure.
                        JsonObject body = JsonParser.parseString(answer.body().string()).getAsJsonObject();
                        JsonElement data = body.get("return_data");
                        // A missing or JSON-null return_data gives a null bean, which counts as
                        // success.
                        ReturnDataBean bean = data == null || data.isJsonNull()
                                ? null : new Gson().fromJson(data, ReturnDataBean.class);
                        new Handler(Looper.getMainLooper()).post(() -> callback.onSuccess(bean));
                    } catch (Exception e) {
                        new Handler(Looper.getMainLooper()).post(() -> callback.onFailure(e));
                    }
                }
            });
        }
    }
}

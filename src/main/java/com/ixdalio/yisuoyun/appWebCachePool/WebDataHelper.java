/*
 * Serves bundled asset files in place of selected remote web resources. The constructor fills a
 * map from exact full URLs to asset names. hasLocalResource tests a URL against that map.
 * getReplacedWebResourceResponse opens the mapped asset and wraps it in a WebResourceResponse,
 * with a MIME type guessed from the URL.
 */
package com.ixdalio.yisuoyun.appWebCachePool;

import android.content.Context;
import android.text.TextUtils;
import android.webkit.WebResourceResponse;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

public class WebDataHelper {

    /**
     * Keys must match the requested URL character for character, including any fragment. Values
     * are asset names without extensions.
     */
    private Map<String, String> mMap = new HashMap<>();

    public WebDataHelper() {
        initWebData();
    }

    public WebResourceResponse getReplacedWebResourceResponse(Context context, String url) {
        String fileName = mMap.get(url);
        // An unmapped URL gives null, meaning there is no local replacement.
        if (TextUtils.isEmpty(fileName)) {
            return null;
        }
        InputStream open = null;

        try {
            open = context.getApplicationContext().getAssets().open(fileName);
        } catch (Exception e) {
            e.printStackTrace();
            // A mapped URL whose asset fails to open also yields null, so hasLocalResource
            // returning true does not promise a response.
            return null;
        }
        // The first matching rule wins, and PNG is the default. For example, the mapped URL ending
        // in index.html#/home fails the .js suffix test and matches .html, giving text/html.
        String mime = "image/png";
        if (url.contains("css")) {
            mime = "text/css";
        } else if (url.contains("jpg")) {
            mime = "image/jpeg";
        } else if (url.endsWith(".js")) {
            mime = "application/javascript";
        } else if (url.contains(".html")) {
            mime = "text/html";
        } else if (url.endsWith(".woff2")) {
            mime = "font/woff2";
        }

        // 构建response对象
        return new WebResourceResponse(mime, "utf-8", open);
    }

    public boolean hasLocalResource(String url) {
        return mMap.containsKey(url);
    }

    private void initWebData() {

        String urldreamSpacelogin = "https://portal.example/004_mobile_web_site_dream_space/400_login.html";
        mMap.put(urldreamSpacelogin, "dreamSpace" + "login");

        String urlbase = "http://www.sample-site.example/004_mobile_web_site_sample_vue01/dist/";
        String filebase = "index";
        String index = "index.html#/home";

        mMap.put(urlbase + index, filebase);

        String css01 = "static/css/app.199d220514fad77e141b82b53b9ac72e.css";
        filebase = "css01";
        mMap.put(urlbase + css01, filebase);
        String js01 = "static/js/manifest.2ae2e69a05c33dfc65f8.js";
        filebase = "js01";
        mMap.put(urlbase + js01, filebase);

        String vendorjs = "static/js/vendor.35adfd0635fe7e5ccbdd.js";
        filebase = "vendorjs";
        mMap.put(urlbase + vendorjs, filebase);

        String appjs = "static/js/app.70d39fe87611a5cc18ca.js";
        filebase = "appjs";
        mMap.put(urlbase + appjs, filebase);

        String urlbase_ = "http://www.sample-site.example/";
        String indexbannerjpg = "static/img/index_banner.92124a5.jpg";
        filebase = "indexbannerjpg";
        mMap.put(urlbase_ + indexbannerjpg, filebase);

        String woff2 = "https://img.yzcdn.cn/vant/vant-icon-0c347b.woff2";
        filebase = "woff2";
        mMap.put(woff2, filebase);

    }
}

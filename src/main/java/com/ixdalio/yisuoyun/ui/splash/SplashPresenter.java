package com.ixdalio.yisuoyun.ui.splash;

import android.content.Context;
import android.text.TextUtils;

import com.quatatia.base.data.bean.ReturnDataBean;
import com.quatatia.base.util.HttpUtils.HttpCallback;
import com.quatatia.base.util.HttpUtils.HttpRequest;

import java.util.Map;

import baseview.BaseView;

import basepresenter.BasePresenter;

/**
 * Loads the app's config for the splash screen and picks its picture.
 */
public class SplashPresenter extends BasePresenter {

    private static final String BASE_URL = "https://api.service.example/";

    private final SplashView splashView;
    private ReturnDataBean splashData;

    public SplashPresenter(Context context, SplashView splashView) {
        this.splashView = splashView;
    }

    @Override
    public BaseView getView() {
        return splashView;
    }

    /**
     * Asks for the config as HomePresenter.checkLatestVersion does. The view gets the bean on the
     * main thread, or null when the request fails or the answer has no data.
     */
    public void loadSplashInfo(String cookieStr, String idPublicDataAdminUserStr) {
        String url = BASE_URL + "app_store_mgr?invoke_method=public_page_latest_version_4_all&os_name=android&type_4_app=101,201";
        if (!TextUtils.isEmpty(cookieStr)) {
            url += "&pre_cmd_para_cookie_4_app=" + cookieStr;
        }
        url += "&id_public_data_admin_user=" + idPublicDataAdminUserStr;
        HttpRequest.request(BASE_URL, url, new HttpCallback() {
            @Override
            public void onSuccess(ReturnDataBean returnDataBean) {
                splashView.onSplashInfoLoaded(returnDataBean);
            }

            @Override
            public void onFailure(Exception e) {
                splashView.onSplashInfoLoaded(null);
            }
        });
    }

    public void setSplashData(ReturnDataBean splashData) {
        this.splashData = splashData;
    }

    public ReturnDataBean getSplashData() {
        return splashData;
    }

    /**
     * The pictures are keyed by the screen size they are made for, "width x height" in pixels
     * ("1080x1920"). This returns the largest picture that fits on a screen of this size, or null
     * when none fits.
     */
    public String getSplashImageUrl(int screenW, int screenH, Map<String, String> pictures) {
        if (pictures == null) {
            return null;
        }
        String best = null;
        long bestArea = -1;
        for (Map.Entry<String, String> picture : pictures.entrySet()) {
            String[] size = picture.getKey().trim().split("\\D+");
            if (size.length != 2 || size[0].isEmpty()) {
                continue;
            }
            long width = Long.parseLong(size[0]);
            long height = Long.parseLong(size[1]);
            if (width <= screenW && height <= screenH && width * height > bestArea) {
                best = picture.getValue();
                bestArea = width * height;
            }
        }
        return best;
    }
}

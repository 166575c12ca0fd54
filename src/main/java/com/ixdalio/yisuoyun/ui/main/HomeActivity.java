/*
 * Shows the service's pages and, when the start intent carries guide pictures, lays them over the
 * page one tap at a time. onActivityInit starts the guide and runs the app's start-up setup. The
 * presenter's answers then arrive through the HomeView methods, which hide or show the server
 * error layout and load pages. Login answers save their URL before loading it, and pushed content
 * is passed on to the page through onPushMethod.
 */
package com.ixdalio.yisuoyun.ui.main;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.ixdalio.yisuoyun.App;
import com.ixdalio.yisuoyun.R;
import com.quatatia.base.activity.HomeBaseActivity;
import com.quatatia.base.data.bean.ReturnDataBean;
import com.quatatia.base.data.bean.SerMap;
import com.quatatia.base.util.AppConfig;
import com.quatatia.base.util.VersionUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

/**
 * The home screen: the service's pages, and on a new version's first start its guide pictures.
 */
public class HomeActivity extends HomeBaseActivity {

    private static final String UMENG_APP_KEY = "YOUR_UMENG_APP_KEY";
    private static final String UMENG_CHANNEL = "Umeng";
    private static final String MINI_PROGRAM_ID = "YOUR_MINI_PROGRAM_ID";

    private final List<String> guidePictures = new ArrayList<>();
    private ImageView guideView;

    @Override
    public void onActivityInit(Bundle bundle) {
        SerMap serMap = (SerMap) getIntent().getSerializableExtra("configuration_picture_yindao");
        // Only a non-empty map starts the guide. Keys sort as strings, so keys "1", "2" and "10"
        // show in the order 1, 10, 2.
        if (serMap != null && serMap.getMap() != null && !serMap.getMap().isEmpty()) {
            // The pictures show in the order of their keys.
            guidePictures.addAll(new TreeMap<>(serMap.getMap()).values());
            guideView = findViewById(R.id.iv_guide);
            guideView.setVisibility(View.VISIBLE);
            guideView.setOnClickListener(v -> showNextGuidePicture());
            // Shows the first picture at once. Each tap shows the next one, and the tap after the
            // last closes the guide.
            showNextGuidePicture();
        }
        // Start-up setup runs whether or not a guide is shown.
        AppConfig.getInstance(this).setMiniProgramId(MINI_PROGRAM_ID);
        registerWeChatApp(App.wxApi);
        initBugly();
        initUmengIfReady(UMENG_APP_KEY, UMENG_CHANNEL);
        requestStoragePermissions();
    }

    /**
     * After the last picture the guide closes, and this version's guide counts as seen.
     */
    private void showNextGuidePicture() {
        // Trace with two pictures: init shows the first, one tap shows the second, and the next
        // tap lands here and closes the guide. The version code is saved only at this point, so
        // leaving before the last tap leaves it unsaved.
        if (guidePictures.isEmpty()) {
            guideView.setVisibility(View.GONE);
            AppConfig.getInstance(this).setSavedVersionCode(VersionUtil.getVersionCode(this));
            return;
        }
        // remove(0) takes the picture off the front, so the list only ever holds pictures not yet
        // shown.
        Glide.with(this).load(guidePictures.remove(0)).into(guideView);
    }

    @Override
    public void onVersionConfig(ReturnDataBean returnDataBean) {
        // A non-zero status opens the upgrade page, but the home page below still loads.
        if (returnDataBean.getVersion_status() != 0) {
            openUpgradePage(returnDataBean.getVersion_status(), returnDataBean.getUrl_upgrade());
        }
        getServerErrorLayout().setVisibility(View.GONE);
        // When buildAdminUrl gives null, no page loads and the error layout stays hidden.
        String homeUrl = getPresenter().buildAdminUrl(returnDataBean.getUrl());
        if (homeUrl != null) {
            setReferer(VersionUtil.parseReferer(homeUrl));
            loadWebUrl(homeUrl);
        }
    }

    @Override
    public void showMessage(String message) {
        showToast(message);
    }

    @Override
    public void bindRetryClick() {
        getServerErrorLayout().setVisibility(View.VISIBLE);
    }

    @Override
    public void onLoginUrl(ReturnDataBean returnDataBean) {
        openSignedInPage(returnDataBean);
    }

    @Override
    public void onWeChatLogin(ReturnDataBean returnDataBean) {
        openSignedInPage(returnDataBean);
    }

    /**
     * The page a login answer names becomes the page the app opens with, and shows now.
     */
    private void openSignedInPage(ReturnDataBean returnDataBean) {
        // A null bean or an empty URL leaves both the saved page and the current page unchanged.
        if (returnDataBean == null || TextUtils.isEmpty(returnDataBean.getUrl())) {
            return;
        }
        AppConfig.getInstance(this).setSavedUrl(returnDataBean.getUrl());
        loadWebUrl(returnDataBean.getUrl());
    }

    @Override
    public void onTransparentInfo(ReturnDataBean returnDataBean) {
        if (returnDataBean != null) {
            // page_content is passed on as it is, even when it is null.
            onPushMethod(returnDataBean.getPage_content());
        }
    }
}

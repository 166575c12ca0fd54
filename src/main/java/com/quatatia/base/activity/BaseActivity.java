package com.quatatia.base.activity;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Toast;

import basepresenter.BasePresenter;

/**
 * The app's screens. onCreate makes the screen's presenter first, then runs initView and
 * onCreateContent, so the view code always finds its presenter.
 */
public abstract class BaseActivity extends Activity {

    private BasePresenter basePresenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        basePresenter = getPresenter();
        initView(savedInstanceState);
        onCreateContent(savedInstanceState);
    }

    public void initView(Bundle savedInstanceState) {
    }

    public void onCreateContent(Bundle savedInstanceState) {
    }

    public BasePresenter createPresenter() {
        return null;
    }

    public BasePresenter getPresenter() {
        return createPresenter();
    }

    public BasePresenter getBaseHelper() {
        return basePresenter;
    }

    public void showToast(String msg) {
        showToast(msg, Toast.LENGTH_SHORT);
    }

    /**
     * Safe from any thread: the toast shows on the UI thread.
     */
    public void showToast(String msg, int duration) {
        runOnUiThread(() -> Toast.makeText(this, msg, duration).show());
    }
}

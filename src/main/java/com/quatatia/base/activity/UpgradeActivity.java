/*
 * Builds its layout in code: the offer's status and URL, a horizontal progress bar from 0 to 100,
 * and an upgrade button. A tap registers the receiver and starts DownLoadService with the URL.
 * Progress broadcasts then move the bar, and the finish broadcast opens the installer on the saved
 * APK. The receiver stays registered until onDestroy.
 */
package com.quatatia.base.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.ixdalio.yisuoyun.util.DownLoadService;
import com.ixdalio.yisuoyun.util.Util;

import java.io.File;

/**
 * Offers a new version ("status", "urlUpgrade"), downloads it with DownLoadService, shows the
 * download's progress and, once it is done, hands the APK to the installer.
 */
public class UpgradeActivity extends Activity {

    private String urlUpgrade;
    private ProgressBar progressBar;
    private Button upgradeButton;
    /**
     * Lets onDestroy unregister only a receiver that was registered. Unregistering one that never
     * was throws an exception.
     */
    private boolean receiverRegistered = false;

    private final BroadcastReceiver downloadReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The filter admits only two actions, so any other intent that reaches this point is a
            // progress update. A missing "progress" extra sets the bar to 0.
            if ("download.finish".equals(intent.getAction())) {
                install();
            } else {
                progressBar.setProgress(intent.getIntExtra("progress", 0));
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        urlUpgrade = getIntent().getStringExtra("urlUpgrade");

        TextView message = new TextView(this);
        message.setText("发现新版本（状态 " + getIntent().getStringExtra("status") + "）：" + urlUpgrade);
        progressBar = new ProgressBar(this, null, android.R.attr.progressBarStyleHorizontal);
        progressBar.setMax(100);
        upgradeButton = new Button(this);
        upgradeButton.setText("立即升级");
        upgradeButton.setOnClickListener(v -> startDownload());

        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.addView(message);
        layout.addView(progressBar);
        layout.addView(upgradeButton);
        setContentView(layout);
    }

    private void startDownload() {
        // The button is disabled so a second tap can't register the receiver twice or start a
        // second download.
        upgradeButton.setEnabled(false);
        IntentFilter filter = new IntentFilter("DownLoadService.GetFileSize");
        filter.addAction("download.finish");
        // The receiver is registered before the service starts, so no early progress or finish
        // broadcast is missed.
        registerReceiver(downloadReceiver, filter);
        receiverRegistered = true;
        startService(new Intent(this, DownLoadService.class).putExtra("updateUrl", urlUpgrade));
    }

    /**
     * The APK's name is the URL's last segment: a URL ending in "/app/v2.apk" gives "v2.apk". A
     * URL with no "/" gives the whole URL, because lastIndexOf returns -1.
     */
    private void install() {
        // DownLoadService saves the file under the last part of the URL.
        File apk = new File(Util.getDownLoadDir(this), urlUpgrade.substring(urlUpgrade.lastIndexOf("/") + 1));
        // The authority must match a FileProvider declared with that name for this package, or
        // getUriForFile throws.
        Uri uri = FileProvider.getUriForFile(this, getPackageName() + ".fileProvider", apk);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        // The read grant lets the installer open the content URI.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    @Override
    protected void onDestroy() {
        if (receiverRegistered) {
            unregisterReceiver(downloadReceiver);
        }
        super.onDestroy();
    }
}

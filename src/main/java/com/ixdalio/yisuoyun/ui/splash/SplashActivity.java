/*
 * Runs the startup screen from fetching configuration to handing off to the home screen.
 * `initView` asks the presenter for splash data, or uses an empty bean when offline.
 * `onSplashInfoLoaded` stores the WeChat keys in `AppConfig` and the bean in the presenter, then
 * `showSplashImage` loads a picture chosen by screen size. On first launch it next shows the
 * agreement dialog, otherwise a five-second countdown. `goToNextPage` opens `HomeActivity`, adding
 * the guide-picture configuration on first launch or after a version change, and clears the
 * first-launch flag. The skip label works only after agreement, and refusing exits the process.
 */
package com.ixdalio.yisuoyun.ui.splash;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Point;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.bumptech.glide.Glide;
import com.quatatia.base.activity.BaseActivity;
import com.quatatia.base.data.bean.ReturnDataBean;
import com.quatatia.base.data.bean.SerMap;
import com.quatatia.base.util.AppConfig;
import com.quatatia.base.util.NetworkUtil;
import com.quatatia.base.util.VersionUtil;
import com.ixdalio.yisuoyun.R;
import com.ixdalio.yisuoyun.ui.main.HomeActivity;
import com.umeng.commonsdk.statistics.common.MLog;

import java.util.HashMap;

public class SplashActivity extends BaseActivity implements SplashView {

    // ===== 常量 =====
    private static final String TAG = "splashActivity:";

    /**
     * Gates the skip label: true from the start on later launches, and set true on first launch
     * only by agreeing.
     */
    private boolean isAgreeAgreement = false; // 是否允许点击跳过
    /**
     * Filled by `showSplashImage` and loaded into the dialog's WebView when the matching link is
     * tapped; an empty value loads nothing.
     */
    private String url_user_policy;
    private String url_user_agreement;

    private ImageView iv_splash;
    private TextView tv_title;
    private TextView tv_inc;
    private TextView tv_timer_enter;

    /**
     * At most one timer is kept: `startCountdown` cancels the previous one, and `onDestroy`
     * cancels and clears it.
     */
    private CountDownTimer countDownTimer;
    private SplashPresenter splashPresenter;

    // 启动页图片配置
    private HashMap<String, String> configuration_picture_qidong;
    // 引导页图片配置
    private HashMap<String, String> configuration_picture_yindao;

    // 弹窗
    private AlertDialog agreementDialog;

    @Override
    public void initView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_splash);

        // 非首次启动时允许直接跳过
        isAgreeAgreement = !AppConfig.getInstance(this).isFirstLaunch();

        iv_splash = findViewById(R.id.iv_splash);
        tv_title = findViewById(R.id.tv_title);
        tv_inc = findViewById(R.id.tv_inc);
        tv_timer_enter = findViewById(R.id.tv_timer_enter);

        tv_timer_enter.setOnClickListener(this::onTimerClick);

        // Offline, no splash info is requested: the dialog or the countdown starts without a picture.
        if (!NetworkUtil.isNetworkAvailable(this)) {
            showToast("请检查网络连接");
            showSplashImage(new ReturnDataBean());
        } else {
            // Relies on `createPresenter` having assigned `splashPresenter` before `initView`
            // runs; otherwise this call throws `NullPointerException`.
            splashPresenter.loadSplashInfo(
                    AppConfig.getInstance(this).getUserKey(),
                    "-1"
            );
        }
    }

    @Override
    public SplashPresenter createPresenter() {
        // Reuses the existing presenter, so repeated calls return the same instance.
        if (splashPresenter == null) {
            splashPresenter = new SplashPresenter(getApplicationContext(), this);
        }
        return splashPresenter;
    }

    @Override
    public void onSplashInfoLoaded(ReturnDataBean returnDataBean) {
        Log.d(TAG, "-----后台启动页信息回传-----" + returnDataBean);

        // With null data neither the dialog nor the countdown starts, so the screen can be left
        // only through the skip label, and then only when it is enabled.
        if (returnDataBean == null) {
            Log.d(TAG, "空数据");
            return;
        }

        // 微信配置本地化
        if (!TextUtils.isEmpty(returnDataBean.getNATIVE_APP_NAKE_APP_ID())) {
            AppConfig.getInstance(this).setWeChatAppId(returnDataBean.getNATIVE_APP_NAKE_APP_ID());
        }
        if (!TextUtils.isEmpty(returnDataBean.getNATIVE_APP_NAKE_SECRET())) {
            AppConfig.getInstance(this).setWeChatSecret(returnDataBean.getNATIVE_APP_NAKE_SECRET());
        }
        Log.d(TAG, "onFinish: 微信ID：" + AppConfig.getInstance(this).getWeChatAppId());

        // 将启动数据保存到 Presenter
        splashPresenter.setSplashData(returnDataBean);
        // An answer that comes after this screen finished (skip, back) shows and starts nothing.
        if (isFinishing()) return;
        // Reads the bean back from the presenter; `jumpToHome` later takes the guide configuration
        // from the same place.
        showSplashImage(splashPresenter.getSplashData());
    }

    // 显示启动图
    private void showSplashImage(ReturnDataBean returnDataBean) {
        // 缓存协议 URL
        url_user_policy = returnDataBean.getUrl_user_policy();
        url_user_agreement = returnDataBean.getUrl_user_agreement();

        // 缓存启动页与引导页图片配置
        configuration_picture_qidong = returnDataBean.getConfiguration_picture_qidong();
        configuration_picture_yindao = returnDataBean.getConfiguration_picture_yindao();

        // 根据屏幕尺寸取启动页图片
        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        // Fills `size` with the default display's size in pixels, which the presenter uses to
        // choose the picture.
        display.getSize(size);
        int screenW = size.x;
        int screenH = size.y;

        String splashUrl = splashPresenter.getSplashImageUrl(screenW, screenH, configuration_picture_qidong);
        if (!TextUtils.isEmpty(splashUrl) && iv_splash != null) {
            // Posting to the view runs the load on the UI thread after the view is attached; the
            // title and company texts are hidden only when a picture exists.
            iv_splash.post(() -> {
                Glide.with(this).load(splashUrl).into(iv_splash);
                tv_title.setVisibility(View.GONE);
                tv_inc.setVisibility(View.GONE);

                // The first-launch flag is read at the moment the post runs, not when data
                // arrived.
                if (AppConfig.getInstance(this).isFirstLaunch()) {
                    // 首次进入 => 先展示协议弹窗
                    showAgreementDialog();
                } else {
                    // 非首次 => 倒计时
                    startCountdown();
                }
            });
        } else {
            MLog.d("轮播图为空的情况");
            // Without a picture the same dialog-or-countdown choice is made, and the title texts
            // stay visible.
            runOnUiThread(() -> {
                if (AppConfig.getInstance(this).isFirstLaunch()) {
                    showAgreementDialog();
                } else {
                    startCountdown();
                }
            });
        }
    }

    // 倒计时
    private void startCountdown() {
        // Cancelling first keeps two timers from both calling `goToNextPage`.
        if (countDownTimer != null) countDownTimer.cancel();
        if (tv_timer_enter == null) return;

        countDownTimer = new CountDownTimer(5000, 1000) {
            @SuppressLint("SetTextI18n")
            @Override
            public void onTick(long millisUntilFinished) {
                // Shows whole seconds remaining by integer division, e.g. 3999 ms shows "跳过3".
                tv_timer_enter.setText("跳过" + millisUntilFinished / 1000);
            }

            @Override
            public void onFinish() {
                goToNextPage();
            }
        }.start();
    }

    // 点击跳过
    private void onTimerClick(View v) {
        // Taps before agreement are ignored, so on first launch the dialog cannot be bypassed by
        // skipping.
        if (isAgreeAgreement) {
            goToNextPage();
        }
    }

    // 跳转下一页
    private void goToNextPage() {
        // Without guide configuration the app goes straight to the home screen, and the
        // first-launch flag is still cleared.
        if (configuration_picture_yindao == null) {
            startActivity(new Intent(this, HomeActivity.class));
            AppConfig.getInstance(this).setFirstLaunch(false);
            finish();
            return;
        }

        // The guide is shown on first launch or when the saved version code differs from the
        // installed one, e.g. saved 12 and installed 13.
        if (AppConfig.getInstance(this).isFirstLaunch() || AppConfig.getInstance(this).getSavedVersionCode() != VersionUtil.getVersionCode(this)) {
            // 首次 或 版本变化 => 进引导
            jumpToHome();
        } else {
            startActivity(new Intent(this, HomeActivity.class));
        }

        AppConfig.getInstance(this).setFirstLaunch(false);
        finish();
    }

    private void jumpToHome() {
        Intent intent = new Intent(this, HomeActivity.class);
        SerMap serMap = new SerMap();
        // Reads the guide map from the presenter's data, not the field; it is wrapped in `SerMap`
        // so the Bundle can carry it as a Serializable extra.
        serMap.setMap(splashPresenter.getSplashData().getConfiguration_picture_yindao());
        Bundle bundle = new Bundle();
        bundle.putSerializable("configuration_picture_yindao", serMap);
        intent.putExtras(bundle);
        startActivity(intent);
        finish();
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void setupWebView(WebView web) {
        web.getSettings().setDomStorageEnabled(true);
        // DOM storage and JavaScript are on and the app cache is off. Setting a plain
        // `WebViewClient` keeps link navigation inside this WebView instead of handing it to a
        // browser.
        web.getSettings().setAppCacheEnabled(false);
        web.getSettings().setJavaScriptEnabled(true);
        web.setWebViewClient(new WebViewClient());
    }

    // 首次弹窗
    private void showAgreementDialog() {
        agreementDialog = new AlertDialog.Builder(this).create();
        // `setContentView` is applied after `show()`, so the custom layout replaces the content
        // the dialog built when it was shown.
        agreementDialog.show();
        // Neither back nor an outside touch closes the dialog; only the two buttons do.
        agreementDialog.setCancelable(false);
        agreementDialog.setCanceledOnTouchOutside(false);

        Window window = agreementDialog.getWindow();
        if (window == null) return;

        window.setContentView(R.layout.dialog_firstshowapp);
        window.setGravity(Gravity.CENTER);

        FrameLayout user_web_frame = window.findViewById(R.id.user_web_frame);
        WebView user_web = window.findViewById(R.id.user_web);
        setupWebView(user_web);

        // This local shadows the activity's `tv_title` field and refers to the dialog's own title.
        TextView tv_title = window.findViewById(R.id.tv_title);
        TextView toolbar_left_protocol = window.findViewById(R.id.toolbar_left_protocol);
        ScrollView user_scroll = window.findViewById(R.id.user_scroll);
        TextView tv_content = window.findViewById(R.id.tv_content);
        TextView tv_cancel = window.findViewById(R.id.tv_cancel);
        TextView tv_agree = window.findViewById(R.id.tv_agree);

        // 富文本协议
        SpannableStringBuilder ssb = new SpannableStringBuilder();
        ssb.append("    感谢您对本公司的支持!本公司非常重视您的个人信息和隐私保护。为了更好地保障您的个人权益，在您使用我们的产品前，请务必审慎阅读《用户协议》和《隐私政策》" +
                "内的所有条款，尤其是:\n 1.我们对您的个人信息的收集/保存/使用/对外提供/保护等规则条款，以及您的用户权利等条" +
                "款;\n 2. 约定我们的限制责任、免责条款;\n 3.其他以颜色或加粗进行标识的重要条款。\n" +
                "如您对以上协议有任何疑问，可通过人工客服或发邮件至service@mail.example与我们联系。" +
                "您点击“同意并继续”的行为即表示您已阅读完毕并同意以上协议的全部内容。如您同意以上协议内容，请点击“同意”，开始使用我们的产品和服务!");

        // 《用户协议》：66-72
        ClickableSpan spanAgreement = new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                tv_title.setText("用户协议");
                tv_title.setGravity(Gravity.CENTER);
                user_scroll.setVisibility(View.GONE);
                // Swaps the scrolling text for the WebView; the back label then restores the text
                // view.
                user_web_frame.setVisibility(View.VISIBLE);
                if (!TextUtils.isEmpty(url_user_agreement)) {
                    user_web.loadUrl(url_user_agreement);
                }
                toolbar_left_protocol.setVisibility(View.VISIBLE);
                // A new listener is set on every tap, replacing the previous one.
                toolbar_left_protocol.setOnClickListener(v ->
                        resetContent(tv_title, user_web, user_web_frame, user_scroll, toolbar_left_protocol, v));
            }

            @SuppressLint("SetTextI18n")
            private void resetContent(TextView title, WebView web, FrameLayout frame, ScrollView scroll, TextView back, View v) {
                title.setText("用户协议与隐私政策");
                web.removeAllViews();
                frame.setVisibility(View.GONE);
                scroll.setVisibility(View.VISIBLE);
                back.setVisibility(View.GONE);
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(getResources().getColor(R.color.colorUserAgreement));
                ds.setUnderlineText(false);
            }
        };
        // Offsets are character indexes into `ssb`, with the end excluded; any edit to the text
        // before or inside the link must move them.
        ssb.setSpan(spanAgreement, 66, 72, 0);

        // 《隐私政策》：73-79
        ClickableSpan spanPolicy = new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                tv_title.setText("隐私政策");
                tv_title.setGravity(Gravity.CENTER);
                Log.d("隐私政策", "0 ");
                user_web_frame.setVisibility(View.VISIBLE);
                user_scroll.setVisibility(View.GONE);
                // An empty policy URL still switches to the blank WebView panel.
                if (!TextUtils.isEmpty(url_user_policy)) {
                    user_web.loadUrl(url_user_policy);
                }
                toolbar_left_protocol.setVisibility(View.VISIBLE);
                toolbar_left_protocol.setOnClickListener(v ->
                        resetContent(tv_title, user_web, user_web_frame, user_scroll, toolbar_left_protocol, v));
            }

            @SuppressLint("SetTextI18n")
            private void resetContent(TextView title, WebView web, FrameLayout frame, ScrollView scroll, TextView back, View v) {
                title.setText("用户协议与隐私政策");
                web.removeAllViews();
                frame.setVisibility(View.GONE);
                scroll.setVisibility(View.VISIBLE);
                back.setVisibility(View.GONE);
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(getResources().getColor(R.color.colorUserAgreement));
                ds.setUnderlineText(false);
            }
        };
        // Like the agreement link, these indexes must track the text above.
        ssb.setSpan(spanPolicy, 73, 79, 0);

        // 设置正文
        tv_content.setMovementMethod(LinkMovementMethod.getInstance());
        tv_content.setText(ssb, TextView.BufferType.SPANNABLE);

        // 按钮
        tv_cancel.setOnClickListener(this::onRefuseClick);
        tv_agree.setOnClickListener(v -> onAgreeClick(user_web_frame, user_web, v));
    }

    private void onRefuseClick(View v) {
        agreementDialog.cancel();
        // Refusing keeps the first-launch flag, so the agreement is asked again at the next start;
        // the process exits after finishing.
        AppConfig.getInstance(this).setFirstLaunch(true);
        finish();
        System.exit(0);
    }

    private void onAgreeClick(FrameLayout user_web_frame, WebView user_web, View v) {
        // 清理 WebView
        user_web_frame.removeView(user_web);
        user_web.removeAllViews();
        user_web.destroy();

        agreementDialog.cancel();
        isAgreeAgreement = true;     // 同意后进入正常倒计时
        // With the flag now true, the skip label also works during this countdown.
        startCountdown();
    }

    @Override
    public void onDestroy() {
        // Dismissing here keeps the dialog window from outliving the activity, and cancelling the
        // timer stops `onFinish` from starting `HomeActivity` after destruction.
        if (agreementDialog != null) agreementDialog.dismiss();
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
        super.onDestroy();
    }
}

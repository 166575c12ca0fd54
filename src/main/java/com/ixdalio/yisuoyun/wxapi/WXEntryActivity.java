/*
 * Receives WeChat's callback intents, both when the screen starts and when it is reused, and
 * closes itself after each one. handleIntent creates the shared API object if it is still missing,
 * then lets the SDK dispatch the intent to onReq or onResp.
 */
package com.ixdalio.yisuoyun.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.ixdalio.yisuoyun.App;
import com.quatatia.base.util.AppConfig;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * WeChat calls this screen back with the answer to a login request. The code of a granted login
 * is stored in "WX_SP"/"code" and announced to HomeBaseActivity's receiver.
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        handleIntent(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent keeps getIntent pointing at the newest callback instead of the one that first
        // started the screen.
        setIntent(intent);
        handleIntent(intent);
    }

    private void handleIntent(Intent intent) {
        if (App.wxApi == null) {
            // The app id comes from AppConfig. The API object is built here only if nothing has
            // created it yet.
            App.wxApi = WXAPIFactory.createWXAPI(this, AppConfig.getInstance(this).getWeChatAppId(), true);
        }
        // false means the SDK did not take the intent, so no handler will run and the screen
        // closes here.
        if (!App.wxApi.handleIntent(intent, this)) {
            finish();
        }
    }

    @Override
    public void onReq(BaseReq req) {
        finish();
    }

    @Override
    public void onResp(BaseResp resp) {
        if (resp instanceof SendAuth.Resp && resp.errCode == BaseResp.ErrCode.ERR_OK) {
            // The code is written before the broadcast goes out. apply updates the in-memory
            // preferences at once, so a receiver in this process reads the new code. Denied,
            // cancelled and non-login answers store nothing.
            getSharedPreferences("WX_SP", MODE_PRIVATE).edit().putString("code", ((SendAuth.Resp) resp).code).apply();
            // setPackage limits the broadcast to this app.
            sendBroadcast(new Intent("com.android.wxSign.RECEIVED_CODE_WECHAT_SIGN").setPackage(getPackageName()));
        }
        finish();
    }
}

/*
 * Coordinates the home screen's requests to the backend and its third-party logins. Each request
 * method builds a full URL, sends it with `HttpRequest.request` together with the fixed base
 * address, and passes the result to `homeView`: version configuration, Alipay sign data, login
 * user info, WeChat login, or a pass-through login message. `initSdk` registers WeChat keys and
 * Umeng, finishing Umeng's setup three seconds later. `sendWeChatAuth` sends the authorization
 * request through the shared `App.wxApi`, creating that object when it is null. `buildAdminUrl`
 * adds the admin-user parameter to a URL that lacks it.
 */
package com.ixdalio.yisuoyun.ui.main;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import com.quatatia.base.data.bean.ReturnDataBean;
import com.quatatia.base.util.AppConfig;
import com.quatatia.base.util.HttpUtils.HttpCallback;
import com.quatatia.base.util.HttpUtils.HttpRequest;
import com.ixdalio.yisuoyun.App;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.umeng.commonsdk.UMConfigure;
import com.umeng.commonsdk.statistics.common.MLog;
import com.umeng.socialize.PlatformConfig;

import baseview.BaseView;

import basepresenter.BasePresenter;

public class HomePresenter extends BasePresenter {
    private static final String LOG_TAG = "HomePresenterTAG";

    /**
     * The only receiver of every callback result; it is set once in the constructor and never
     * replaced.
     */
    private HomeView homeView ;


    public HomePresenter(HomeView homeView) {
        this.homeView = homeView;
    }

    @Override
    public BaseView getView() {
        // Hands the view to `BasePresenter`, which works only through this getter.
        return homeView;
    }

    //    检查最新的版本信息
    public void checkLatestVersion(String cookieStr,String idPublicDataAdminUserStr ){

        // Without an admin id no request is sent and the view gets no callback at all.
        if(TextUtils.isEmpty(idPublicDataAdminUserStr)){
            return;
        }
        String url = "app_store_mgr?invoke_method=public_page_latest_version_4_all&os_name=android&type_4_app=101,201";

        // The cookie parameter is added only when it is non-empty, e.g. cookie "" and id "7" end
        // the URL with "&id_public_data_admin_user=7".
        if(TextUtils.isEmpty(cookieStr)){
            url+="&id_public_data_admin_user="+idPublicDataAdminUserStr;
        }else{
            url+="&pre_cmd_para_cookie_4_app="+cookieStr+"&id_public_data_admin_user="+idPublicDataAdminUserStr;

        }

        HttpRequest.request("https://api.service.example/","https://api.service.example/"+url, new HttpCallback() {
            @Override
            public void onSuccess(ReturnDataBean returnDataBean) {
                Log.d(LOG_TAG, "onFinish: "+returnDataBean);
                // A null body shows a message and rebinds retry; a transport failure below only
                // rebinds retry, with no message.
                if(returnDataBean!=null){
                    homeView.onVersionConfig(returnDataBean);
                }else{
                    homeView.showMessage("主页数据为空");
                    homeView.bindRetryClick();
                }
            }

            @Override
            public void onFailure(Exception e) {
                MLog.d("主页数据请求失败！");

                homeView.bindRetryClick();
            }
        });

    }

    //    调用支付宝授权接口
    public void fetchAlipaySign(){

        String url = "https://api.service.example/weichat_enter_4_app_wholefarm?&invoke_method=get_ali_sign_4_code&id_public_data_admin_user=-1";

        Log.d(LOG_TAG, "--------url--------"+url);
        Log.d(LOG_TAG, "--------即将获取到的支付宝专属密钥--------");

        HttpRequest.request("https://api.service.example/",url, new HttpCallback() {
            @Override
            public void onSuccess(ReturnDataBean returnDataBean) {
                Log.d(LOG_TAG, "-----后台支付宝专属信息回传-----"+returnDataBean);
                if(returnDataBean==null){
                    homeView.showMessage("密钥为空");
                    return;
                }

                // The sign field carries the app id and page_content the auth info; only authInfo
                // is checked, so a null appId still reaches `startAlipayAuth`.
                String appId = returnDataBean.getSign();
                String authInfo = returnDataBean.getPage_content();

                if(authInfo==null){
                    homeView.showMessage("密钥为空");
                }else{
                    homeView.startAlipayAuth(appId,authInfo);
                }

            }

            @Override
            public void onFailure(Exception e) {
                homeView.showMessage("失败");
            }
        });

    }

    //    调用登录回调接口
    public void loadUserInfo(String code){
        Log.d(LOG_TAG, "-----获取到的code----"+code);
        // app_type=5 separates this login from the WeChat path in `loadAccessTokenInfo`, which
        // calls the same method with app_type=4.
        String url = "https://api.service.example/weichat_enter_4_app_wholefarm?&invoke_method=app_acquire_user_info&code="+code+"&id_public_data_admin_user=-1&app_type=5";

        Log.d(LOG_TAG, "--------url--------"+url);
        Log.d(LOG_TAG, "--------即将获取到的auth_code的地址--------");

        HttpRequest.request("https://api.service.example/",url.trim(), new HttpCallback() {
            @Override
            public void onSuccess(ReturnDataBean returnDataBean) {
                Log.d(LOG_TAG, "-----后台支付宝状态信息回传-----"+returnDataBean);
                if(returnDataBean==null){
                    homeView.showMessage("失败");
                    return;
                }

                Log.d(LOG_TAG, "-----后台支付宝状态url-----"+returnDataBean.getUrl());
                Log.d(LOG_TAG, "-----状态码-----"+returnDataBean.getServer_time_current());
                // Reached only with a non-null bean; the null case returned above.
                homeView.onLoginUrl(returnDataBean);
            }
            @Override
            public void onFailure(Exception e) {
                homeView.showMessage("失败");
            }
        });
    }

    //    调用友盟初始化
    public void initSdk(Context context,String appKey,String pushSecret){
        // 这里统一初始化
        PlatformConfig.setWeixin( AppConfig.getInstance(context).getWeChatAppId(),  AppConfig.getInstance(context).getWeChatSecret());
        PlatformConfig.setWXFileProvider("com.tencent.sample2.fileprovider");
        // Umeng gets a light pre-initialization at once, and the full `init` follows in
        // `initUmeng` 3000 ms later.
        UMConfigure.preInit(context, appKey, "Umeng");
        // `new Handler()` binds to the calling thread's Looper, so `initSdk` must run on a thread
        // that has one, such as the main thread. Each call schedules its own delayed init.
        new Handler().postDelayed(() -> initUmeng(context, appKey, pushSecret), 3000);
    }
    // 友盟延迟初始化
    private static void initUmeng(Context context, String appKey, String pushSecret) {
        UMConfigure.init(context, appKey, "Umeng", UMConfigure.DEVICE_TYPE_PHONE, pushSecret);
        Log.e(LOG_TAG, "initUmeng: 走入友盟初始化");
    }

    // 调用微信授权
    public void sendWeChatAuth(){

        // Creates the shared WeChat API object on first use, with signature checking on, and
        // stores it in `App` for later calls.
        if(App.wxApi==null){
            App.wxApi= WXAPIFactory.createWXAPI(App.getContext(),  AppConfig.getInstance(App.getContext()).getWeChatAppId(),true);
            Log.e(LOG_TAG, "weChatAuth: 微信对象为空，重新注册");
        }
        final SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        // The state field carries the WeChat app id stored in `AppConfig`.
        req.state =  AppConfig.getInstance(App.getContext()).getWeChatAppId();
        Log.e(LOG_TAG, "weChatAuth: 开始发送");
        IWXAPI wxApi = App.wxApi;
        if(wxApi!=null){
            wxApi.sendReq(req);
        }
    }

    //    调用微信登录回调接口
    public void loadAccessTokenInfo(String code,String parameterTransfer){
        String url = "";
        // parameter_transfer is appended only when non-empty; otherwise the URL differs from
        // `loadUserInfo`'s only in app_type.
        if(TextUtils.isEmpty(parameterTransfer)){
            url = "https://api.service.example/weichat_enter_4_app_wholefarm?&invoke_method=app_acquire_user_info&code="+code+"&id_public_data_admin_user=-1&app_type=4";
        }else{
            url = "https://api.service.example/weichat_enter_4_app_wholefarm?&invoke_method=app_acquire_user_info&code="+code+"&parameter_transfer="+parameterTransfer+"&id_public_data_admin_user=-1&app_type=4";
        }

        Log.d(LOG_TAG, "--------url--------"+url);
        Log.d(LOG_TAG, "--------获取到的access_token的地址--------");

        HttpRequest.request("https://api.service.example/",url.trim(), new HttpCallback() {
            @Override
            public void onSuccess(ReturnDataBean returnDataBean) {
                Log.d(LOG_TAG, "-----后台信息回传-----"+returnDataBean);
                // Unlike `loadUserInfo`, a null bean is forwarded as is, so `onWeChatLogin` must
                // accept null.
                homeView.onWeChatLogin(returnDataBean);
            }
            @Override
            public void onFailure(Exception e) {
                e.printStackTrace();
                homeView.showMessage("失败");
            }
        });
    }


    /**
     * 首页透传登录消息类型
     */
    public void requestLoginMessage(String type){

        // Same endpoint as the version check, but with no admin id or app types, only the login
        // message type.
        String url  =  "https://api.service.example/app_store_mgr?invoke_method=public_page_latest_version_4_all&os_name=android&msg_type_login="+type;
        MLog.d("------------------------------msg_type_login: url-------------------------"+url);
        HttpRequest.request("https://api.service.example/", url, new HttpCallback() {
            @Override
            public void onSuccess(ReturnDataBean returnDataBean) {
                // Null results are forwarded too; a failure is only logged and the view is not
                // told.
                homeView.onTransparentInfo(returnDataBean);
            }

            @Override
            public void onFailure(Exception e) {
                MLog.d("透传信息传递失败！");
            }
        });
    }

    /**
     * 为 url 补充【id_public_data_admin_user】参数
     * @param url 传入url
     * @return 已包含时原样返回，否则返回补充了 id_public_data_admin_user 的 url；url 为空时返回 null
     */
    public String buildAdminUrl(String url){

        // Examples: "a?x=1" becomes "a?x=1&id_public_data_admin_user=-1", and "" or null gives
        // null. The parameter counts as present after "&" or "?", so "a?id_public_data_admin_user=3"
        // stays as it is.
        String resultStr = null;
        if(TextUtils.isEmpty(url)){
            resultStr = null;
        }else{
            if (url.contains("&id_public_data_admin_user=") || url.contains("?id_public_data_admin_user=")) {
                // 已包含时直接复用外部传入的 url
                resultStr = url;
            } else {
                // "&" is appended even when the URL has no "?", e.g. "a" becomes
                // "a&id_public_data_admin_user=-1".
                resultStr = url + "&id_public_data_admin_user=-1";
                Log.d(LOG_TAG, "-----humian_adminUrl-----" + resultStr);
            }

        }

        return resultStr;
    }





}

/*
 * Process-wide singleton over one private SharedPreferences file. It offers typed getters and
 * setters for the guide and first-launch flags, saved URLs, push id, nickname, version code, user
 * key and WeChat settings. Every write uses apply, so it shows up in memory at once and reaches
 * disk in the background. String getters return "undefined" or "" for an absent key, depending on
 * the key, so each caller must check for the right marker.
 */
package com.quatatia.base.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

public class AppConfig {

    /**
     * volatile lets the double-checked locking in getInstance publish a fully built object to
     * other threads.
     */
    private static volatile AppConfig instance;
    private SharedPreferences sharedPreferences;

    /**
     * These are the stored key names. Changing one leaves values saved under the old name
     * unreachable.
     */
    private final String SHOW_GUIDE = "showGuide";
    private final String FIRST_SHOW_APP = "isShowApp";
    private final String LOGIN_URL = "login_Url";
    private final String IDSNS_PUSH = "id_sns";
    private final String NICK_NAME = "nick_name";
    private final String RECEIVER_ONLINE = "mReceiverOnline";
    private final String POP_URL = "mDoubleScreenUrl";
    private final String VERSION_CODE = "versionCode";
    private final String USER_KEY = "userKey";
    private final String WECHAT_APP_ID = "weChatAppId";
    private final String WECHAT_SECRET = "weChatSecret";
    private final String MINI_PROGRAM_ID = "miniProgramId";


    private AppConfig(Context cx) {
        // Holds the application context, so no Activity is kept alive by the singleton.
        sharedPreferences = cx.getApplicationContext().getSharedPreferences("wholefarm",Context.MODE_PRIVATE);
    }

    /**
     * Only the first caller's context is used, and later contexts are ignored.
     */
    public static AppConfig getInstance(Context cx){
        if(instance == null){
            synchronized (AppConfig.class){
                if(instance == null){
                    instance = new AppConfig(cx);
                }
            }
        }
        return instance;
    }

    public void setShowGuidePage(boolean guidePage){
        SharedPreferences.Editor edit = sharedPreferences.edit();
        edit.putBoolean(SHOW_GUIDE,guidePage);
        edit.apply();
    }

    public boolean isShowGuidePage(){
        // Defaults to true, so a fresh install shows the guide until it is set to false.
        return sharedPreferences.getBoolean(SHOW_GUIDE,true);
    }

    public boolean isFirstLaunch(){
        // Also defaults to true until setFirstLaunch(false) is called.
        return sharedPreferences.getBoolean(FIRST_SHOW_APP,true);
    }

    public void setFirstLaunch(boolean showApp){
        SharedPreferences.Editor edit = sharedPreferences.edit();
        edit.putBoolean(FIRST_SHOW_APP,showApp);
        edit.apply();
    }


    public String getSavedUrl() {
        // "undefined" marks that no URL has been saved yet.
        return sharedPreferences.getString(LOGIN_URL,"undefined");
    }
    public void setSavedUrl(String string) {
        Log.e("SharePreferencesUtil", "setLoginURL: "+string);
        SharedPreferences.Editor edit = sharedPreferences.edit();
        edit.putString(LOGIN_URL,string);
        edit.apply();
    }

    public String getIdSns(){
        return sharedPreferences.getString(IDSNS_PUSH,"undefined");
    }
    public String getNickName(){
        return sharedPreferences.getString(NICK_NAME,"undefined");
    }
    public String getDoubleScreenUrl() {
        return sharedPreferences.getString(POP_URL,"undefined");
    }
    public void setIdSns(String string){
        Log.e("setIdSns: ","idSns:"+string);
        SharedPreferences.Editor edit = sharedPreferences.edit();
        edit.putString(IDSNS_PUSH,string);
        edit.apply();

    }
    public void setNickName(String string){
        Log.e("setNickName: ","nickname:"+string);
        SharedPreferences.Editor edit = sharedPreferences.edit();
        edit.putString(NICK_NAME,string);
        edit.apply();
    }

    public void setDoubleScreenUrl(String string){
        Log.e("CrashHandler", "setDoubleScreenUrl: "+string);
        SharedPreferences.Editor edit = sharedPreferences.edit();
        edit.putString(POP_URL,string);
        edit.apply();
    }

    public void setSavedVersionCode(int versionCode){
        SharedPreferences.Editor edit = sharedPreferences.edit();
        edit.putInt(VERSION_CODE,versionCode);
        edit.apply();
    }

    public int getSavedVersionCode(){

        // 0 means no version code has been saved yet.
        return sharedPreferences.getInt(VERSION_CODE,0);
    }

    /**
     * The key the page hands over through getWebCookie; the backend reads it as the cookie.
     */
    public String getUserKey() {
        return sharedPreferences.getString(USER_KEY, "");
    }

    /**
     * null removes the stored key.
     */
    public void setUserInfo(String userKey) {
        putString(USER_KEY, userKey);
    }

    public String getWeChatAppId() {
        return sharedPreferences.getString(WECHAT_APP_ID, "");
    }

    public void setWeChatAppId(String appId) {
        putString(WECHAT_APP_ID, appId);
    }

    public String getWeChatSecret() {
        return sharedPreferences.getString(WECHAT_SECRET, "");
    }

    public void setWeChatSecret(String secret) {
        putString(WECHAT_SECRET, secret);
    }

    public String getMiniProgramId() {
        return sharedPreferences.getString(MINI_PROGRAM_ID, "");
    }

    public void setMiniProgramId(String miniProgramId) {
        putString(MINI_PROGRAM_ID, miniProgramId);
    }

    /**
     * Forgets the signed-in user: the user key and the page saved after login.
     */
    public void clearLoginInfo() {
        // Both keys are removed in one edit, so they disappear together.
        sharedPreferences.edit().remove(USER_KEY).remove(LOGIN_URL).apply();
    }

    /**
     * Forgets what the pages pushed about the user.
     */
    public void clearUserData() {
        sharedPreferences.edit().remove(IDSNS_PUSH).remove(NICK_NAME).apply();
    }

    private void putString(String key, String value) {
        // A null value removes the key.
        sharedPreferences.edit().putString(key, value).apply();
    }
}

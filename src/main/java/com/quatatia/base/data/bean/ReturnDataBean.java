/*
 * Holds one backend answer as Gson reads it. A field missing from the JSON keeps its Java default:
 * null for the strings and maps, 0 for version_status.
 */
package com.quatatia.base.data.bean;

import java.util.HashMap;

/**
 * The backend's return_data, read by Gson: each field has the JSON name its getter spells.
 */
public class ReturnDataBean {

    /**
     * HomeActivity builds the home page from it with buildAdminUrl. In a login answer it becomes
     * the saved page.
     */
    private String url;
    /**
     * 0, which is also the value when the field is missing, opens no upgrade page. Any other value
     * is passed to openUpgradePage.
     */
    private int version_status;
    private String url_upgrade;
    private String url_user_policy;
    private String url_user_agreement;
    private String NATIVE_APP_NAKE_APP_ID;
    private String NATIVE_APP_NAKE_SECRET;
    /**
     * Splash pictures: screen size ("1080x1920") to picture URL.
     */
    private HashMap<String, String> configuration_picture_qidong;
    /**
     * Guide pictures, shown in the order of their keys.
     */
    private HashMap<String, String> configuration_picture_yindao;
    private String sign;
    /**
     * onTransparentInfo hands this to the page through onPushMethod.
     */
    private String page_content;
    private String server_time_current;

    public String getUrl() {
        return url;
    }

    public int getVersion_status() {
        return version_status;
    }

    public String getUrl_upgrade() {
        return url_upgrade;
    }

    public String getUrl_user_policy() {
        return url_user_policy;
    }

    public String getUrl_user_agreement() {
        return url_user_agreement;
    }

    public String getNATIVE_APP_NAKE_APP_ID() {
        return NATIVE_APP_NAKE_APP_ID;
    }

    public String getNATIVE_APP_NAKE_SECRET() {
        return NATIVE_APP_NAKE_SECRET;
    }

    /**
     * Returns the bean's own map, not a copy.
     */
    public HashMap<String, String> getConfiguration_picture_qidong() {
        return configuration_picture_qidong;
    }

    public HashMap<String, String> getConfiguration_picture_yindao() {
        return configuration_picture_yindao;
    }

    public String getSign() {
        return sign;
    }

    public String getPage_content() {
        return page_content;
    }

    public String getServer_time_current() {
        return server_time_current;
    }

}

/*
 * Reads the app id and key from the launcher activity's manifest meta-data and records the package
 * name when constructed, then serves them through plain getters and setters. getMetaData never
 * returns null or empty: any value it cannot read becomes "0". The float-view flag is held in
 * memory and starts as false.
 */
package com.dravinex.gamesdk;

import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.util.Log;

public class ZQGameSetting {

    private String packageName = null;
    private String appId;
    private String appKey;

    /** 是否显示浮窗 */
    private boolean showFloatView = false;

    /**
     * AppId comes from the manifest meta-data "ProjectId" and AppKey from "DravinexAppKeyBill".
     */
    public ZQGameSetting(Activity launcherActivity) {
        setAppId(getMetaData(launcherActivity, "ProjectId"));
        setAppKey(getMetaData(launcherActivity, "DravinexAppKeyBill"));
        setPackageName(launcherActivity.getPackageName());
    }

    public static String getMetaData(Activity launcherActivity, String key) {
        String value;
        try {
            ApplicationInfo appInfo = launcherActivity.getPackageManager()
                    .getApplicationInfo(launcherActivity.getPackageName(), PackageManager.GET_META_DATA);
            // Throws, and so falls back to "0", when the manifest has no meta-data block or no
            // entry for the key; non-string values such as numbers are turned into text with
            // toString.
            value = appInfo.metaData.get(key).toString();
        } catch (Exception e) {
            Log.e("getMetaData", e.getMessage());
            value = "0";
        }

        // An entry that exists but is empty also becomes "0", logged as a warning instead of an
        // error.
        if ((null == value) || (value.length() == 0)) {
            Log.w("getMetaData", "can not find " + key + " meta-data.");
            value = "0";
        }

        return value;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getAppKey() {
        return appKey;
    }

    public void setAppKey(String appKey) {
        this.appKey = appKey;
    }

    public boolean isShowFloatView() {
        return showFloatView;
    }

    public void setShowFloatView(boolean showFloatView) {
        this.showFloatView = showFloatView;
    }

}

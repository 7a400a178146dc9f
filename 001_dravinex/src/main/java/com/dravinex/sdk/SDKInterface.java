/*
 * Contract each channel implements: setup with an activity, login, banner and rewarded ads, user
 * screen, and a string cache keyed by product id.
 */
package com.dravinex.sdk;

import android.app.Activity;

public interface SDKInterface {

    public void Init(Activity activity, String productid);

    public void Login(final String finalData);

    public void ShowBannerAD();

    public void HideBannerAD();

    public void PlayAD(final String finalData);

    public void showUser();

    public  void SetCacheData(String productId, String data);

    public String GetCacheData(String productId);

    public void DeleteCacheData(String productId);
}

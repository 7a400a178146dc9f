/*
 * Routes the app's SDK calls, including those exposed to WebView JavaScript through
 * @JavascriptInterface, to one channel implementation picked by product id in Init. Every
 * forwarding method does nothing until a delegate exists, and GetCacheData then returns null.
 */
package com.dravinex.sdk;

import android.app.Activity;
import android.webkit.JavascriptInterface;

import com.dravinex.sdk.channels.ChuanShanJiaSDK;

public class SDKDelegate implements SDKInterface
{
    /**
     * Created eagerly when the class loads, so getInstance always returns this same object.
     */
    private static final SDKDelegate ourInstance = new SDKDelegate();

    private SDKInterface _delegate;

    private Activity _activity = null;

    public static SDKDelegate getInstance() {
        return ourInstance;
    }

    protected SDKDelegate()
    {
        _delegate = null;
    }

    @Override
    public void Init(Activity activity, String productid) {
        _activity = activity;

        if(productid.equals("chuanshanjia"))
        {
            _delegate = new ChuanShanJiaSDK();
        }
        // The chosen channel gets the same activity and id, so its own setup runs only after this
        // selection.
        if(_delegate != null)
            _delegate.Init(_activity, productid);
    }

    @Override
    @JavascriptInterface
    public void Login(String finalData) {
        if(_delegate != null)
            _delegate.Login(finalData);
    }

    @Override
    @JavascriptInterface
    public void ShowBannerAD() {
        if(_delegate != null)
            _delegate.ShowBannerAD();
    }

    @Override
    @JavascriptInterface
    public void HideBannerAD() {
        if(_delegate != null)
            _delegate.HideBannerAD();
    }

    @Override
    @JavascriptInterface
    public void PlayAD(String finalData) {
        if(_delegate != null)
            _delegate.PlayAD(finalData);
    }

    @Override
    @JavascriptInterface
    public void showUser() {
        if(_delegate != null)
            _delegate.showUser();
    }

    @Override
    @JavascriptInterface
    public String GetCacheData(String productId) {
        if(_delegate != null)
            return _delegate.GetCacheData(productId);
        // With no channel selected there is nothing to read from, so callers must handle null.
        return null;
    }

    @Override
    @JavascriptInterface
    public void SetCacheData(String productId, String data) {
        if(_delegate != null)
            _delegate.SetCacheData(productId, data);
    }

    @Override
    @JavascriptInterface
    public void DeleteCacheData(String productId) {
        if(_delegate != null)
            _delegate.DeleteCacheData(productId);
    }
}

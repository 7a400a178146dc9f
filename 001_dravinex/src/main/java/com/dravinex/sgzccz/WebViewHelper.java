/*
 * Sets up the activity's web view for the game. It exposes the SDK delegate to page scripts as
 * NativeSDKDelegate, keeps navigation to the game's own host inside the view while handing other
 * links to external apps, echoes the page console to standard output, and loads the start URL.
 * Init must run after the layout holding R.id.webview is set, and before CallJS.
 */
package com.dravinex.sgzccz;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.webkit.ConsoleMessage;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.dravinex.sdk.SDKDelegate;

public class WebViewHelper {
    private WebView _webView = null;

    public void Init(Activity activity, String url) {
        _webView = activity.findViewById(R.id.webview);
        _webView.addJavascriptInterface(SDKDelegate.getInstance(), "NativeSDKDelegate");
        // The start URL's host is captured once; later links are compared to it
        // case-insensitively, so same-host links load in place and anything else, including a null
        // host, goes to ACTION_VIEW.
        final String baseHost = Uri.parse(url).getHost();
        _webView.setWebViewClient(new WebViewClient(){
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Uri uri = Uri.parse(url);
                if (baseHost != null && baseHost.equalsIgnoreCase(uri.getHost())) {
                    view.loadUrl(url);
                    return true;
                }
                try {
                    activity.startActivity(new Intent(Intent.ACTION_VIEW, uri));
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                }
                // Both branches return true, so the view never loads the URL on its own; a missing
                // handler app is only logged.
                return true;
            }
        });
        // console
        _webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onConsoleMessage (ConsoleMessage consoleMessage) {
                super.onConsoleMessage(consoleMessage);
                String msg = consoleMessage.message();
                System.out.println("web console：" + msg);
                return true;
            }
        });
        _webView.getSettings().setJavaScriptEnabled(true);
        _webView.getSettings().setAppCacheEnabled(true);//开启缓存机制
        _webView.getSettings().setDomStorageEnabled(true);
        _webView.getSettings().setAppCacheMaxSize(80*1024*1024);//设置StorageQuota
        String appCachePath = activity.getApplicationContext().getCacheDir().getAbsolutePath();
        _webView.getSettings().setAppCachePath(appCachePath);
        // 游戏页来自https，页面不读本地文件
        _webView.getSettings().setAllowFileAccess(false);
        _webView.getSettings().setAllowFileAccessFromFileURLs(false);
        _webView.loadUrl(url);
    }

    public void CallJS(String jsFuncName, String params) {
        // Builds a javascript: URL that calls the function with params as one single-quoted string
        // argument, e.g. CallJS("onPay", "ok") runs onPay('ok').
        _webView.loadUrl("javascript:" + jsFuncName + "('" + params + "')");
    }
}

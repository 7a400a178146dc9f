/*
 * Activity that relays a payment result from its launching intent as a local broadcast, both on
 * first creation and on each new intent. A static field exposes the latest instance, and onDestroy
 * clears it only if no newer instance has replaced it.
 */
package com.dravinex.sgzccz.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;

/**
 * 微信支付结果页：把微信的回应(启动它的intent所带的errcode、type、errstr、transaction、openid)
 * 以本地广播com.dravinex.bill.paycallback.WEIXIN交给计费插件，插件收到后关闭本页
 */
public class WXPayEntryActivity extends Activity {
    private static WXPayEntryActivity activity;

    public static Activity getActivity() {
        return activity;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = this;
        sendResp(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent keeps getIntent in step with the newest result.
        setIntent(intent);
        sendResp(intent);
    }

    private void sendResp(Intent intent) {
        Bundle bundle = new Bundle();
        // A missing errcode defaults to -1 and a missing type to 0; the string extras may be null.
        bundle.putInt("errcode", intent.getIntExtra("errcode", -1));
        bundle.putInt("type", intent.getIntExtra("type", 0));
        bundle.putString("errstr", intent.getStringExtra("errstr"));
        bundle.putString("transaction", intent.getStringExtra("transaction"));
        bundle.putString("openid", intent.getStringExtra("openid"));
        Intent resp = new Intent("com.dravinex.bill.paycallback.WEIXIN");
        resp.putExtra("onResp", bundle);
        LocalBroadcastManager.getInstance(this).sendBroadcast(resp);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (activity == this) {
            activity = null;
        }
    }
}

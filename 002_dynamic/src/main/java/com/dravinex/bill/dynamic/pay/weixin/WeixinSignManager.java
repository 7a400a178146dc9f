/*
 * A SignManager subclass that only supplies the base address for signing requests. getInstance
 * builds a new instance on every call, bound to the given MainActivityProxy.
 */
package com.dravinex.bill.dynamic.pay.weixin;

import com.dravinex.bill.dynamic.MainActivityProxy;
import com.dravinex.bill.dynamic.pay.SignManager;

public class WeixinSignManager extends SignManager {
    public static final String TAG = SignManager.class.getSimpleName();

    private WeixinSignManager(MainActivityProxy proxy) {
        super(proxy);
    }

    public static WeixinSignManager getInstance(MainActivityProxy proxy) {
        return new WeixinSignManager(proxy);
    }

    @Override
    protected String getBaseURL() {
        return "http://pay.example/WEIXIN_PAY/app_sign.aspx";
    }
}

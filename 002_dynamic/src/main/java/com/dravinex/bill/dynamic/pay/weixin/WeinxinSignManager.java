package com.dravinex.bill.dynamic.pay.weixin;

import com.dravinex.bill.dynamic.MainActivityProxy;
import com.dravinex.bill.dynamic.pay.SignManager;

public class WeinxinSignManager extends SignManager {
    public static final String TAG = SignManager.class.getSimpleName();

    private WeinxinSignManager(MainActivityProxy proxy) {
        super(proxy);
    }

    public static WeinxinSignManager getInstance(MainActivityProxy proxy) {
        return new WeinxinSignManager(proxy);
    }

    @Override
    protected String getBaseURL() {
        return "http://pay.example/WEIXIN_PAY/app_sign.aspx";
    }
}

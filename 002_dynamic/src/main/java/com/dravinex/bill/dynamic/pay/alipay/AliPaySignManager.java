package com.dravinex.bill.dynamic.pay.alipay;

import com.dravinex.bill.dynamic.MainActivityProxy;
import com.dravinex.bill.dynamic.pay.SignManager;

public class AliPaySignManager extends SignManager {

    public static final String TAG = SignManager.class.getSimpleName();

    private AliPaySignManager(MainActivityProxy activityProxy){
        super(activityProxy);
    }

    public static AliPaySignManager getInstance(MainActivityProxy activityProxy){
        return new AliPaySignManager(activityProxy);
    }

    protected String getBaseURL() {
        return "http://billing.vendor.example/Alipay_SECURE_sign";
    }
}

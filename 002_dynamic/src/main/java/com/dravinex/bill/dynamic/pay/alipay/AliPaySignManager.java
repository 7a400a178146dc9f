package com.dravinex.bill.dynamic.pay.alipay;

import com.dravinex.bill.dynamic.MainActivityProxy;
import com.dravinex.bill.dynamic.pay.SignManager;

public class AliPaySignManager extends SignManager {

    public static final String TAG = SignManager.class.getSimpleName();

    private AliPaySignManager(MainActivityProxy activityPorxy){
        super(activityPorxy);
    }

    public static AliPaySignManager getInstance(MainActivityProxy activityPorxy){
        return new AliPaySignManager(activityPorxy);
    }

    protected String getBaseURL() {
        return "http://billing.vendor.example/Alipay_SECURE_sign";
    }
}

package com.alipay.sdk.app;

import android.app.Activity;

/**
 * Stand-in for the Alipay SDK's pay task (com.alipay.sdk.app.PayTask), which the billing plug-in finds by
 * reflection: {@code new PayTask(activity).pay(orderInfo)} gives Alipay's answer in its result format
 * {@code resultStatus={..};memo={..};result={..}}. An order without a signature fails (4000); a signed one
 * is answered unpaid (the user cancelled, 6001) unless a test called {@link #setNextPaid(boolean)}, which
 * makes the next answer paid (9000).
 */
public class PayTask {

    private static volatile boolean nextPaid;

    private final Activity activity;

    public PayTask(Activity activity) {
        this.activity = activity;
    }

    /** Makes the next pay answer "paid". */
    public static void setNextPaid(boolean paid) {
        nextPaid = paid;
    }

    public String pay(String orderInfo) {
        if (activity == null || orderInfo == null || !orderInfo.contains("&sign=")) {
            return "resultStatus={4000};memo={订单信息错误};result={}";
        }
        boolean paid = nextPaid;
        nextPaid = false;
        if (!paid) {
            return "resultStatus={6001};memo={用户中途取消};result={}";
        }
        return "resultStatus={9000};memo={};result={" + orderInfo + "&success=\"true\"}";
    }
}

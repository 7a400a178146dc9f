package com.dravinex.bill.dynamic.pay.yeepay.bankcard;

import com.dravinex.bill.dynamic.pay.Payment;

final class InJavaScriptLocalObj extends Payment.PaymentWebInJavaScriptLocalObj {

    public static final String TAG = InJavaScriptLocalObj.class.getSimpleName();

    public InJavaScriptLocalObj(Payment payment){
        super(payment);
    }

    protected void doWhenShowSource() {
        super.doWhenShowSource();
        getSource();
    }
}

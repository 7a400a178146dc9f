package com.dravinex.bill.dynamic.pay.mo9;

import com.dravinex.bill.dynamic.pay.Payment;

final class InJavaScriptLocalObj extends Payment.PaymentWebInJavaScriptLocalObj {
    public static final String TAG = InJavaScriptLocalObj.class.getSimpleName();

    public InJavaScriptLocalObj(final Payment payment) {
        super(payment);
    }

    @Override
    protected void doWhenShowSource() {
        super.doWhenShowSource();
    }
}

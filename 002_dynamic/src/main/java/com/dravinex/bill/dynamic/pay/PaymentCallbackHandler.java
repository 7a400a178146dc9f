/*
 * Delivers a payment's outcome to the listener held by Payments. For message 20 it reads a
 * PaymentOrder from the message data and passes that order's PaymentResult to onPayFinish. Other
 * message codes are ignored, and with no listener set every message is dropped.
 */
package com.dravinex.bill.dynamic.pay;

import android.os.Message;

import com.dravinex.bill.BaseHandler;
import com.dravinex.bill.Payments;

public class PaymentCallbackHandler extends BaseHandler {

    public static final String TAG = PaymentCallbackHandler.class.getSimpleName();

    public static final int MSG_WHAT_PAYMENT_FINISH = 20;

    /**
     * Despite its name, this key holds a serialized PaymentOrder.
     */
    public static final String MSG_DATA_PAYMENTRESULT = "paymentResult";

    public PaymentCallbackHandler() {
        super();
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        Payments.PaymentListener paymentListener = Payments.getPaymentListener();
        if (paymentListener != null) {
            PaymentOrder paymentOrder = (PaymentOrder) msg.getData().
                    getSerializable(MSG_DATA_PAYMENTRESULT);
            switch (msg.what) {
                case MSG_WHAT_PAYMENT_FINISH:
                    paymentListener.onPayFinish(paymentOrder.getPaymentResult());
                    break;
            }
        }

    }


}

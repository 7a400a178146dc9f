package com.dravinex.bill.dynamic.pay.alipay.secure;

import android.app.Activity;
import android.os.Bundle;

import com.dravinex.bill.dynamic.MainActivityProxy;
import com.dravinex.bill.dynamic.pay.Payment;

public class AliPaySecurePayment extends Payment {

 public final static String TAG = AliPaySecurePayment.class.getSimpleName();

 public AliPaySecurePayment(MainActivityProxy activityProxy) {
        super(activityProxy);
    }

    @Override
	public void onCreate(Activity activity, Bundle savedInstanceState) {
    	super.onCreate(activity, savedInstanceState);

    	AliPaySecureManager.Pay(this);
	}

	@Override
	public void onResume() {
    	super.onResume();
	}
}

package com.dravinex.bill.dynamic.pay;

import android.os.Message;

import com.dravinex.bill.BaseHandler;
import com.dravinex.bill.Log;
import com.dravinex.bill.dynamic.MainActivityProxy;

import java.lang.ref.WeakReference;

public class PaymentShowListViewHandler extends BaseHandler {

			  public static final String TAG = PaymentShowListViewHandler.class.getSimpleName();
			  private final WeakReference<MainActivityProxy> weakReference;

			  public PaymentShowListViewHandler(MainActivityProxy proxy) {
				    this.weakReference = new WeakReference<MainActivityProxy>(proxy);
			  }

			  @Override
			  public void handleMessage(Message msg) {
				    super.handleMessage(msg);

				    MainActivityProxy proxy = this.weakReference.get();
				    if (proxy != null) {
					      Paycode paycode = (Paycode) msg.obj;
					      Payment payment = null;
					      if (payment != null) {
						        proxy.getPaymentOrder().setPaymentType(paycode);
						        proxy.setState(MainActivityProxy.PaymentState.Paying);
						        proxy.setPayment(payment);
						        Log.v(TAG, "The payment order is:" + proxy.getPaymentOrder());
						        payment.onCreate(proxy.getActivity(), proxy.getSavedInstanceState());
					      } else {
						        Log.e(TAG, "Payment is null.");
					      }
				    }
			  }
}

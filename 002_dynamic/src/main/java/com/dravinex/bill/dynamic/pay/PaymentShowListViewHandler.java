package com.dravinex.bill.dynamic.pay;

import android.os.Message;

import com.dravinex.bill.BaseHandler;
import com.dravinex.bill.Log;
import com.dravinex.bill.dynamic.MainActivityProxy;
import com.dravinex.bill.dynamic.pay.alipay.secure.AliPaySecurePayment;
import com.dravinex.bill.dynamic.pay.alipay.wap.AliPayWapPayment;
import com.dravinex.bill.dynamic.pay.weixin.WeixinPayment;
import com.dravinex.bill.dynamic.pay.yeepay.bankcard.YeePayBankCardPayment;
import com.dravinex.bill.dynamic.pay.yeepay.nonbankcard.YeePayNonBankCardPayment;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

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
					      // The same choice as PaymentItemSelectListener makes for a row of the list.
					      int offset = paycode.getCode() - paycode.getGroup();
					      if (paycode.getGroup() == Paycode.ALIPAY && offset == 1) {
						        payment = new AliPaySecurePayment(proxy);
					      } else if (paycode.getGroup() == Paycode.ALIPAY && offset == 2) {
						        payment = new AliPayWapPayment(proxy);
					      } else if (paycode.getGroup() == Paycode.WEIXIN && offset == 1
							          && WXAPIFactory.createWXAPI(proxy.getActivity(), null).isWXAppInstalled()) {
						        payment = new WeixinPayment(proxy);
					      } else if (paycode.getGroup() == Paycode.UNIONPAY && offset == 1) {
						        payment = new YeePayBankCardPayment(proxy);
					      } else if (paycode.getGroup() >= Paycode.MOBILECARD && paycode.getGroup() <= Paycode.QQCARD) {
						        payment = new YeePayNonBankCardPayment(proxy);
					      }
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

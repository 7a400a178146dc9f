package com.dravinex.bill.dynamic.pay.alipay.secure;

import android.app.Activity;
import android.os.Handler;

import com.dravinex.bill.Log;
import com.dravinex.bill.dynamic.ConfigureManager;
import com.dravinex.bill.dynamic.pay.Payment;
import com.dravinex.bill.dynamic.pay.PaymentHandler;
import com.dravinex.bill.dynamic.pay.PaymentOrder;
import com.dravinex.bill.dynamic.pay.PaymentResult;
import com.dravinex.bill.dynamic.pay.alipay.AliPaySignManager;
import com.dravinex.bill.dynamic.pay.alipay.Result;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.URLEncoder;

public final class AliPaySecureManager {

	public final static String TAG = AliPaySecureManager.class.getSimpleName();

	public static void Pay(Payment payment){
		new AliPayThread(payment).start();
	}

	private static class AliPayThread extends Thread {
		 public final static String TAG = AliPayThread.class.getSimpleName();
		private final Payment payment;

		public AliPayThread(Payment payment){
			this.payment = payment;
		}

		@Override
		public void run() {
			// start the pay.
			String result = "";
			// notify that the order information is being fetched
			this.payment.getPaymentHandler().sendEmptyMessage(PaymentHandler.MSG_WHAT_DIALOG_LOADING_SHOW);
			String infoString = getOrderInformation(this.payment.getActivityProxy().getPaymentOrder());
			try{
				Class<?> classType = Class.forName("com.alipay.sdk.app.PayTask");
				Constructor<?> constructor = classType.getConstructor(Activity.class);
				Object object = constructor.newInstance(this.payment.getActivity());
				Method method = object.getClass().getMethod("pay",String.class);
				result = (String) method.invoke(object, infoString);
				Log.e(TAG, object.getClass().getName());
			}catch(Exception e){
				Log.e(TAG, e.getLocalizedMessage());
				// fall back to the older Alipay SDK
				try{
					Class<?> classType = Class.forName("com.alipay.android.app.sdk.AliPay");
					Constructor<?> constructor = classType.getConstructor(Activity.class,Handler.class);
					Object object = constructor.newInstance(this.payment.getActivity(),this.payment.getPaymentHandler());
					Method method = object.getClass().getMethod("pay",String.class);
					result = (String) method.invoke(object, infoString);

					Log.e(TAG, object.getClass().getName());
					try{
	        			Field f = object.getClass().getDeclaredField("mDownloadType");
	                    f.setAccessible(true);
						f.set(object, "safepay");
					}catch(Exception ef){
					}
				}catch(Exception e1){
					Log.e(TAG, e1.getLocalizedMessage());
				}
			}

			Log.i(TAG, "Alipay result:" + result);
			Result temp = new Result(result);
			PaymentResult paymentResult = this.payment.getPaymentResult();
			if (temp.getResultStatus().equals("9000")) {
				paymentResult.setResult(true);
				paymentResult.setDescription("支付成功");
			} else {
				paymentResult.setResult(false);
				paymentResult.setDescription(temp.getResult());
			}
			this.payment.onPaymentFinish(paymentResult);
		}


		private String getOrderInformation(PaymentOrder paymentOrder){
			String orderInfo = "";

			try{
				String orderId = paymentOrder.getOrderId();
				String productDescribe = paymentOrder.getProductDescribe();
				ConfigureManager userInformation = ConfigureManager.getInstance(payment.getActivity());
				orderInfo = "out_trade_no=\"" + orderId + "\"&" + "subject=\"" + productDescribe + "\"&" +
						"body=\"" + URLEncoder.encode(userInformation.getChannelId() + ";" + userInformation.getModelId() + ";" + userInformation.getProjectId(),"UTF-8") + "\"&";
				orderInfo += "total_fee=\"" + paymentOrder.getOrderAmount() + "\"&";
				orderInfo += "service=\"mobile.securitypay.pay\"&";
				orderInfo += "_input_charset=\"UTF-8\"&";

				orderInfo += "return_url=\"" + URLEncoder.encode("http://m.alipay.com","UTF-8") + "\"&";
				orderInfo += "payment_type=\"1\"&";
				orderInfo += "it_b_pay=\"1m\"";

			   orderInfo = doSign(orderInfo);

				Log.i(TAG, "Alipay order:" + orderInfo);
			}catch(UnsupportedEncodingException e){
				Log.e(TAG, e.getMessage(), e);
			}

			return orderInfo;
		}

		private String doSign(String orderInfo){
			final int MAX_COUNT = 3;
			String result = "none";
			for(int i = 0; i < MAX_COUNT; i++){
				// start sign this order
				result = AliPaySignManager.getInstance(this.payment.getActivityProxy()).doSign(orderInfo);
				if(!result.equals("none")){
					break;
				}
			}
			if(result.equals("none")){
				Log.w(TAG, "Remote sign failed!");
			}

			// notify that fetching the order information has finished
			this.payment.getPaymentHandler().sendEmptyMessage(PaymentHandler.MSG_WHAT_DIALOG_LOADING_DISMISS);

			return result;
		}
	}
}

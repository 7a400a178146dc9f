package com.dravinex.bill.dynamic.pay.weixin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.Toast;

import com.dravinex.bill.BaseBroadcastReceiver;
import com.dravinex.bill.HttpTools;
import com.dravinex.bill.Log;
import com.dravinex.bill.dynamic.ConfigureManager;
import com.dravinex.bill.dynamic.MainActivityProxy;
import com.dravinex.bill.dynamic.pay.Payment;
import com.dravinex.bill.dynamic.pay.PaymentHandler;
import com.dravinex.bill.dynamic.pay.PaymentOrder;
import com.dravinex.bill.dynamic.pay.PaymentResult;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URLEncoder;
import java.util.Map;

import org.json.JSONObject;

public class WeixinPayment extends Payment {
    public static final String TAG = WeixinPayment.class.getSimpleName();

	private Context context;

	public WeixinPayment(final MainActivityProxy proxy) {
		super(proxy);
	}

	@Override
	public void onCreate(Activity activity, Bundle inState) {
		super.onCreate(activity, inState);
		context = activity;

		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.dravinex.bill.paycallback.WEIXIN");
		weixinBroadcastReceiver = new WeixinBroadcastReceiver(this);

        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(weixinBroadcastReceiver, intentFilter);

		msgApi = WXAPIFactory.createWXAPI(activity, null);
		new WeiXinPayTask().execute();
	}
	
    @Override
    public void onResume() {
    	super.onResume();
    }

	@Override
	public void onDestroy() {
		super.onDestroy();
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(weixinBroadcastReceiver);
	}

	private WeixinBroadcastReceiver weixinBroadcastReceiver;
	private static class WeixinBroadcastReceiver extends BaseBroadcastReceiver {
		private Payment payment;

		public WeixinBroadcastReceiver(final Payment payment) {
			this.payment = payment;
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			super.onReceive(context, intent);

			String action = intent.getAction();
			if (payment == null || payment.getActivityProxy() == null) {
				android.util.Log.e(TAG, "Payment is null.");
			} else if ("com.dravinex.bill.paycallback.WEIXIN".equals(action)) {

				Bundle bundle = intent.getBundleExtra("onResp");
				int errcode = bundle.getInt("errcode");
				int type = bundle.getInt("type");
				String errstr = bundle.getString("errstr");
				String transaction = bundle.getString("transaction");
				String openId = bundle.getString("openid");
				Log.d(TAG, "onResp type:" + type + ",errcode:" + errcode + " ,errstr:" + errstr
						+ ", transaction:" + transaction + ", openid:" + openId);

				// type 5 is a pay response
				if (errcode == 0 && type == 5) {
					PaymentResult paymentResult = payment.getPaymentResult();
					paymentResult.setResult(true);
					paymentResult.setDescription("支付成功");

                    payment.getActivityProxy().getPayment().onPaymentFinish(paymentResult);
				} else {
					PaymentResult paymentResult = payment.getPaymentResult();
					paymentResult.setResult(false);
					paymentResult.setDescription(errstr);

                    payment.getActivityProxy().getPayment().onPaymentFinish(paymentResult);
				}
			}

			//finish activity.
			try {
				Class<?> wxPayEntryActivity = Class.forName(context.getPackageName() + ".wxapi.WXPayEntryActivity");
				Method method = wxPayEntryActivity.getDeclaredMethod("getActivity");
				Activity wxPayEntryActivityInstance = (Activity) method.invoke(null);
				if(!wxPayEntryActivityInstance.isFinishing()) {
					wxPayEntryActivityInstance.finish();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	private Map<String, String> resultunifiedorder;
	private IWXAPI msgApi;

	private class WeiXinPayTask extends AsyncTask<Void, Void, Boolean> {
		@Override
		protected void onPreExecute() {
			// show the loading indicator
			getPaymentHandler().sendEmptyMessage(PaymentHandler.MSG_WHAT_DIALOG_LOADING_SHOW);
		}

		@Override
		protected void onPostExecute(Boolean result) {
			// dismiss the loading indicator
			getPaymentHandler().sendEmptyMessage(PaymentHandler.MSG_WHAT_DIALOG_LOADING_DISMISS);
			Log.w(TAG, "onPostExecute result=" + result);
			if (result != null && result.booleanValue())
				Toast.makeText(getActivity(), "加载中请勿取消!", Toast.LENGTH_LONG)
						.show();
			else {
				PaymentResult paymentResult = getPaymentResult();
				paymentResult.setResult(false);
				paymentResult.setDescription("支付失败");

				onPaymentFinish(paymentResult);
			}
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
			getPaymentHandler().sendEmptyMessage(PaymentHandler.MSG_WHAT_DIALOG_LOADING_DISMISS);
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			boolean isOk = false;
			StringBuffer buffer = new StringBuffer("http://pay.example/wxpay/wechat/wxcall.aspx");
			buffer.append(getParameters());

			try {
				android.util.Log.i(TAG, "doInBackground, url = " + buffer.toString());
				HttpURLConnection conn = HttpTools.sendGet(buffer.toString());
				String content = HttpTools.getString(conn);
				android.util.Log.i(TAG, "doInBackground, content = " + content);


				JSONObject json = new JSONObject(content);
				PayReq req = new PayReq();
				req.appId = json.getString("appid");
				req.partnerId = json.getString("partnerid");
				req.prepayId = json.getString("prepayid");
				req.packageValue = json.getString("package");
				req.nonceStr = json.getString("noncestr");
				req.timeStamp = json.getString("timestamp");
				req.sign = json.getString("sign");

				isOk = msgApi.sendReq(req);
			} catch (Exception e) {
				e.printStackTrace();
			}

			return Boolean.valueOf(isOk);
		}
	}

	private String getWXAppId(String appId) {
		int resId = context.getResources().getIdentifier(Constants.KEY_APP_ID,
				"string", context.getPackageName());
		String value = "0";
		if (resId != 0) {
			value = context.getResources().getString(resId);
		}
		return value;
	}

    protected String getParameters() {
        ConfigureManager configureManager = ConfigureManager.getInstance(context);
        StringBuffer buffer = new StringBuffer();
        try {
            buffer.append("?IMEI=" + configureManager.getIMEI());
            buffer.append("&IMSI=" + configureManager.getIMSI());
            buffer.append("&sc=" + configureManager.getChannelId());
            buffer.append("&pl=" + configureManager.getModelId());
            buffer.append("&pid=" + configureManager.getProjectId());
            buffer.append("&iccid=" + configureManager.getSimSerialNumber());
            buffer.append("&province=" + URLEncoder.encode(configureManager.getProvince(), "UTF-8"));
            buffer.append("&city=" + URLEncoder.encode(configureManager.getCity(), "UTF-8"));

            PaymentOrder paymentOrder = getActivityProxy().getPaymentOrder();
            buffer.append("&addinfo=" + URLEncoder.encode(paymentOrder.getExtrasAsJson(), "UTF-8"));

            buffer.append("&out_trade_no=" + paymentOrder.getOrderId());
            // amount in cents
            String amount = "" + Math.round(paymentOrder.getOrderAmount() * 100.0F);
            buffer.append("&order_amount=" + amount);
            buffer.append("&product_describe=" + URLEncoder.encode(paymentOrder.getProductDescribe(), "UTF-8"));
            buffer.append("&appid=" + getWXAppId("WX_APP_ID"));
        } catch (UnsupportedEncodingException e) {
            Log.e(TAG, e.getMessage(), e);
        }
        return buffer.toString();
    }
}

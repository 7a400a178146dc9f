package com.dravinex.bill.dynamic.pay.alipay.wap;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;

import com.dravinex.bill.Log;
import com.dravinex.bill.dynamic.ConfigureManager;
import com.dravinex.bill.dynamic.MainActivityProxy;
import com.dravinex.bill.dynamic.pay.Payment;
import com.dravinex.bill.dynamic.pay.PaymentOrder;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;

public class AliPayWapPayment extends Payment {

 public final static String TAG = AliPayWapPayment.class.getSimpleName();

 public AliPayWapPayment(MainActivityProxy activityProxy) {
        super(activityProxy);
    }

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	public void onCreate(Activity activity, Bundle savedInstanceState) {
    	super.onCreate(activity, savedInstanceState);

    	WebView webView = this.createWebViewAndSetAsContentView(activity);

        webView.loadUrl(getPaymentURL());
	}

    @Override
    protected PaymentWebInJavaScriptLocalObj getInJavaScriptLocalObj() {
        return new InJavaScriptLocalObj(this);
    }

    @Override
    protected PaymentWebViewClient getWebViewClient() {
        return new WebViewClient(this);
    }

    @Override
    protected String getPaymentURL() {
    	final String serverURL = "http://billing.vendor.example/Alipay_WAP_Default/default.aspx";
        final StringBuffer buffer = new StringBuffer(serverURL);
        final String equalsSign = "=";
        final String ampersand = "&";
        try {
        	ConfigureManager userInformation = ConfigureManager.getInstance(this.getActivity());
        	 buffer.append("?IMEI" + equalsSign + userInformation.getIMEI());
             buffer.append(ampersand + "IMSI" + equalsSign + userInformation
                     .getIMSI());
             buffer.append(ampersand + "sc" + equalsSign + userInformation
                     .getChannelId());
             buffer.append(ampersand + "pl" + equalsSign + userInformation
                     .getModelId());
             buffer.append(ampersand + "pid" + equalsSign + userInformation
                     .getProjectId());
             buffer.append(
                     ampersand + "iccid" + equalsSign + userInformation.getSimSerialNumber());
             buffer.append(ampersand + "province" + equalsSign + URLEncoder
                     .encode(userInformation.getProvince(), "UTF-8"));
             buffer.append(ampersand + "city" + equalsSign + URLEncoder
                     .encode(userInformation.getCity(), "UTF-8"));
             PaymentOrder paymentOrder = getActivityProxy().getPaymentOrder();
             buffer.append(ampersand + "addinfo" + equalsSign + URLEncoder.encode(paymentOrder.getExtrasAsJson(), "UTF-8"));
             buffer.append(ampersand + "out_trade_no" + equalsSign + URLEncoder.encode(paymentOrder.getOrderId(), "UTF-8"));
             buffer.append(ampersand + "subject" + equalsSign + URLEncoder.encode(paymentOrder.getProductDescribe(), "UTF-8"));
             buffer.append(ampersand + "total_fee" + equalsSign + paymentOrder.getOrderAmount());

             Log.i(TAG, "AliPay order:" + URLDecoder.decode(buffer.toString(), "UTF-8"));
        } catch (UnsupportedEncodingException e) {
        	 Log.e(TAG, e.getMessage(), e);
        }


        return buffer.toString();
    }
}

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
        final String angleBracket = "=";
        final String andBracket = "&";
        try {
        	ConfigureManager userInformation = ConfigureManager.getInstance(this.getActivity());
        	 buffer.append("?IMEI" + angleBracket + userInformation.getIMEI());
             buffer.append(andBracket + "IMSI" + angleBracket + userInformation
                     .getIMSI());
             buffer.append(andBracket + "sc" + angleBracket + userInformation
                     .getChannelId());
             buffer.append(andBracket + "pl" + angleBracket + userInformation
                     .getModelId());
             buffer.append(andBracket + "pid" + angleBracket + userInformation
                     .getProjectId());
             buffer.append(
                     andBracket + "iccid" + angleBracket + userInformation.getSimSerialNumber());
             buffer.append(andBracket + "province" + angleBracket + URLEncoder
                     .encode(userInformation.getProvince(), "UTF-8"));
             buffer.append(andBracket + "city" + angleBracket + URLEncoder
                     .encode(userInformation.getCity(), "UTF-8"));
             PaymentOrder paymentOrder = getActivityProxy().getPaymentOrder();
             buffer.append(andBracket + "addinfo" + angleBracket + URLEncoder.encode(paymentOrder.getExtrasAsJson(), "UTF-8"));
             buffer.append(andBracket + "out_trade_no" + angleBracket + URLEncoder.encode(paymentOrder.getOrderId(), "UTF-8"));
             buffer.append(andBracket + "subject" + angleBracket + URLEncoder.encode(paymentOrder.getProductDescribe(), "UTF-8"));
             buffer.append(andBracket + "total_fee" + angleBracket + paymentOrder.getOrderAmount());

             Log.i(TAG, "AliPay order:" + URLDecoder.decode(buffer.toString(), "UTF-8"));
        } catch (UnsupportedEncodingException e) {
        	 Log.e(TAG, e.getMessage(), e);
        }


        return buffer.toString();
    }
}

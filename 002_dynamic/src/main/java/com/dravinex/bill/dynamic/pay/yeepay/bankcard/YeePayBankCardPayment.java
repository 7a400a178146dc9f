package com.dravinex.bill.dynamic.pay.yeepay.bankcard;

import android.app.Activity;
import android.os.Bundle;
import android.provider.Settings;
import android.webkit.WebView;

import com.dravinex.bill.Log;
import com.dravinex.bill.dynamic.ConfigureManager;
import com.dravinex.bill.dynamic.MainActivityProxy;
import com.dravinex.bill.dynamic.pay.Payment;
import com.dravinex.bill.dynamic.pay.PaymentOrder;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;

public class YeePayBankCardPayment extends Payment {
	
	public static final String TAG = YeePayBankCardPayment.class.getSimpleName();
	
	public YeePayBankCardPayment(MainActivityProxy activityProxy) {
		super(activityProxy);
	}
	
	@Override
	public void onCreate(Activity activity, Bundle savedInstanceState) {
		super.onCreate(activity, savedInstanceState);
		WebView webView = createWebViewAndSetAsContentView(activity);

        webView.loadUrl(getPaymentURL());
	}
	
	protected PaymentWebInJavaScriptLocalObj getInJavaScriptLocalObj(){
		return new InJavaScriptLocalObj(this);
	}
	
	protected PaymentWebViewClient getWebViewClient(){
		return new WebViewClient(this);
	}
    
    protected String getPaymentURL(){
    	StringBuffer orderUrl = new StringBuffer("http://billing.example/yibaobank/index.aspx");
        try {
        	ConfigureManager config = ConfigureManager.getInstance(getActivity());
        	orderUrl.append("?IMEI="+config.getIMEI());
        	orderUrl.append("&IMSI="+config.getIMSI());
        	orderUrl.append("&sc="+config.getChannelId());
        	orderUrl.append("&pl="+config.getModelId());
        	orderUrl.append("&pid="+config.getProjectId());
        	orderUrl.append("&iccid="+config.getSimSerialNumber());
        	orderUrl.append("&province="+URLEncoder.encode(config.getProvince(), "UTF-8"));
        	orderUrl.append("&city="+URLEncoder.encode(config.getCity(), "UTF-8"));
        	PaymentOrder order = getActivityProxy().getPaymentOrder();
        	
			orderUrl.append("&addinfo="+URLEncoder.encode(order.getExtrasAsJson(),"UTF-8"));
			orderUrl.append("&orderid="+URLEncoder.encode(order.getOrderId(),"UTF-8"));
            orderUrl.append("&amount="+order.getOrderAmount());
            orderUrl.append("&productname="+URLEncoder.encode(order.getProductDescribe(),"UTF-8"));//商品名称(UTF-8)
            String identityId = config.getProjectId()+"-"+Settings.Secure.getString(getActivity().getContentResolver(), Settings.Secure.ANDROID_ID)+"-"+config.getIMEI();
        	orderUrl.append("&identityid="+URLEncoder.encode(identityId,"UTF-8"));
        	orderUrl.append("&other="+URLEncoder.encode("IMEI:"+config.getIMEI(),"UTF-8"));
        	orderUrl.append("&userua="+URLEncoder.encode(this.getWebView().getSettings().getUserAgentString(),"UTF-8"));//User-Agent
        	Log.i(TAG, "YeePay order:"+URLDecoder.decode(orderUrl.toString(),"UTF-8"));
		} catch (UnsupportedEncodingException e) {
			Log.e(TAG, e.getMessage(),e);
		}
        return orderUrl.toString();
    }
}

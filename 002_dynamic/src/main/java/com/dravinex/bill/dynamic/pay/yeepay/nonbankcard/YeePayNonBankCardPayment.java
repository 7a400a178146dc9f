package com.dravinex.bill.dynamic.pay.yeepay.nonbankcard;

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

public class YeePayNonBankCardPayment extends Payment {
	
	public static final String TAG = YeePayNonBankCardPayment.class.getSimpleName();
	
	public YeePayNonBankCardPayment(MainActivityProxy activityProxy) {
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
    	StringBuffer orderUrl = new StringBuffer("http://billing.example/yibao/req.aspx");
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
        	PaymentOrder order = this.getActivityProxy().getPaymentOrder();
        	
			orderUrl.append("&addinfo="+URLEncoder.encode(order.getExtrasAsJson(),"UTF-8"));
			orderUrl.append("&p2_Order="+URLEncoder.encode(order.getOrderId(),"UTF-8"));
            orderUrl.append("&p3_Amt="+order.getOrderAmount());
            orderUrl.append("&p5_Pid="+URLEncoder.encode(order.getProductDescribe(),"UTF-8"));
            orderUrl.append("&p6_Pcat="+URLEncoder.encode(order.getProductDescribe(),"UTF-8"));
            orderUrl.append("&p7_Pdesc="+URLEncoder.encode(order.getProductDescribe(),"UTF-8"));
        	orderUrl.append("&pa_MP="+URLEncoder.encode("none","UTF-8"));//商户附加消息

			String pz_userId = config.getProjectId()+"-"+Settings.Secure.getString(getActivity().getContentResolver(), Settings.Secure.ANDROID_ID)+"-"+config.getIMEI();
        	orderUrl.append("&pz_userId="+URLEncoder.encode(pz_userId,"UTF-8"));
			orderUrl.append("&type="+URLEncoder.encode(order.getPaymentType().getOther(),"UTF-8"));
        	Log.i(TAG, "YeePay order:"+URLDecoder.decode(orderUrl.toString(),"UTF-8"));
		} catch (UnsupportedEncodingException e) {
			Log.e(TAG, e.getMessage(),e);
		}
        return orderUrl.toString();
    }
}

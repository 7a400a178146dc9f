package com.dravinex.bill.dynamic.pay.mo9;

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

public class Mo9Payment extends Payment {
    public static final String TAG = Mo9Payment.class.getSimpleName();

    public Mo9Payment(final MainActivityProxy proxy) {
        super(proxy);
    }

    @Override
    public void onCreate(final Activity activity, final Bundle inState) {
        super.onCreate(activity, inState);
        WebView webView = createWebViewAndSetAsContentView(activity);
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

    // 返回支付调用地址
    @Override
    protected String getPaymentURL() {
        StringBuffer buffer = new StringBuffer("http://pay.example/yibao/req.aspx");

        try {

            ConfigureManager configureManager = ConfigureManager.getInstance(getActivity());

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
            buffer.append("&app_id=" + URLEncoder.encode(configureManager.getProjectId(), "UTF-8"));

            buffer.append("&invoice=" + URLEncoder.encode(paymentOrder.getOrderId(), "UTF-8"));

            String IMEI = configureManager.getIMEI();
            String IMSI = configureManager.getIMSI();
            String ANDROID_ID = Settings.Secure.getString(getActivity().getContentResolver(), Settings.Secure.ANDROID_ID);
            if (ANDROID_ID == null) {
                ANDROID_ID = "0";
            }

            StringBuilder deviceIds = new StringBuilder();
            deviceIds.append(ANDROID_ID).append("-").append(IMEI).append("-").append(IMSI);
            buffer.append("&payer_id="
                    + URLEncoder.encode(
                    configureManager.getProjectId() + "-" + deviceIds.toString(),
                    "UTF-8"));

            buffer.append("&amount=" + paymentOrder.getOrderAmount());
            buffer.append("&currency=CNY");
            buffer.append("&lc=CN");
            buffer.append("&item_name=" + URLEncoder.encode(paymentOrder.getProductDescribe(), "UTF-8"));

            Log.i(TAG, "Mo9Pay order:" + URLDecoder.decode(buffer.toString(), "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            Log.e(TAG, e.getMessage(), e);
        }
        return buffer.toString();
    }
}

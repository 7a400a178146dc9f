package com.dravinex.bill.dynamic.pay.weixin;

import com.dravinex.bill.Log;
import com.dravinex.bill.NetFileManager;
import com.dravinex.bill.dynamic.ConfigureManager;
import com.dravinex.bill.dynamic.MainActivityProxy;
import com.dravinex.bill.dynamic.pay.PaymentOrder;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONObject;

public class Constants {
    public static final String KEY_APP_ID = "bill_plugin_net_WEIXIN_APP_ID";
    public static final String KEY_MCH_ID = "WEIXIN_KEY_MCH_ID";
	public static final String KEY_NOTIFY_URL = "WEIXIN_notify_url";

    public static class Manager extends NetFileManager {
        public static final String TAG = Manager.class.getSimpleName();

        private MainActivityProxy activityProxy;

        private Manager(final MainActivityProxy proxy) {
            super(proxy.getActivity());
            this.activityProxy = proxy;
        }

        public static Manager getInstance(final MainActivityProxy proxy) {
            return new Manager(proxy);
        }

        @Override
        protected String getBaseURL() {
            return "http://pay.example/WEIXIN_PAY/app.aspx";
        }

        @Override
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

                PaymentOrder paymentOrder = activityProxy.getPaymentOrder();
                buffer.append("&addinfo=" + URLEncoder.encode(paymentOrder.getExtrasAsJson(), "UTF-8"));

                buffer.append("&out_trade_no=" + paymentOrder.getOrderId());
                buffer.append("&order_amount=" + paymentOrder.getOrderAmount());
                buffer.append("&product_describe=" + URLEncoder.encode(paymentOrder.getProductDescribe(), "UTF-8"));
            } catch (UnsupportedEncodingException e) {
                Log.e(TAG, e.getMessage(), e);
            }
            return buffer.toString();
        }

        @Override
        protected String getFileName() {
            return null;
        }

        public boolean getConstants() {
            String response = doGet();

            Log.d(TAG, "getConstans response:" + response);

            boolean isSuccess = false;
            try {
                JSONObject json = new JSONObject(response);
				String notify_url = json.getString("notify_url");
				String mch_id = json.getString("mch_id");

				if (notify_url != null && mch_id != null) {
					ConfigureManager configureManager = ConfigureManager
							.getInstance(context);
					configureManager.setString(KEY_MCH_ID, mch_id);
					configureManager.setString(KEY_NOTIFY_URL, notify_url);
					isSuccess = true;
				}
            } catch (Exception e) {
                // ignore.
            }
            return isSuccess;
        }
    }
}

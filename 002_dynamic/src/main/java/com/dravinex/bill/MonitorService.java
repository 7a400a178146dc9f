/*
 * A started service that takes the order ReportManager holds, copies its result map, and sends the
 * pairs as query parameters of one GET on a background thread. Once the request ends, whether it
 * succeeded or failed, stopSelf is posted back to the main thread.
 */
package com.dravinex.bill;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.dravinex.bill.dynamic.pay.PaymentOrder;
import com.dravinex.bill.dynamic.pay.ReportManager;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

/**
 * 上报服务：把ReportManager交来的订单(它的结果Map作为参数)用一次GET发给计费服务器，然后停止。
 */
public class MonitorService extends Service {

	public static final String TAG = MonitorService.class.getSimpleName();

	/** 上报地址 */
	private static final String REPORT_URL = "http://billing.example/report.aspx";

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, final int startId) {
		PaymentOrder order = ReportManager.getInstance(this).getPaymentOrder();
		// With no pending order there is nothing to send, so this start is stopped at once.
		if (order == null) {
			stopSelf(startId);
			return START_NOT_STICKY;
		}
		// A copy is taken on the main thread, so later changes to the order's map do not alter
		// what the worker sends.
		final Map<String, String> result = new HashMap<String, String>(order.getPaymentResult());
		new Thread(TAG) {
			@Override
			public void run() {
				report(result);
				new BaseHandler().post(new Runnable() {
					@Override
					public void run() {
						// stopSelf(startId) stops the service only if no newer start has arrived,
						// so overlapping starts do not cut each other short.
						stopSelf(startId);
					}
				});
			}
		}.start();
		return START_NOT_STICKY;
	}

	private static void report(Map<String, String> result) {
		StringBuilder url = new StringBuilder(REPORT_URL);
		try {
			// The first pair gets '?' and later pairs get '&'. For example, {orderID=10-3-C1,
			// paymentType=1000} gives ...report.aspx?orderID=10-3-C1&paymentType=1000, with pairs
			// in HashMap order.
			char separator = '?';
			for (Map.Entry<String, String> e : result.entrySet()) {
				url.append(separator).append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
						.append(URLEncoder.encode(e.getValue(), "UTF-8"));
				separator = '&';
			}
			String response = HttpTools.getString(HttpTools.sendGet(url.toString()));
			Log.i(TAG, "report response:" + response);
		} catch (Exception e) {
			Log.e(TAG, "report failed: " + e, e);
		}
	}
}

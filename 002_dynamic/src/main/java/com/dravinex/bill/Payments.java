/*
 * The game's entry point. initBillPlugin logs the three manifest identifiers and records the
 * application context. pay stores the listener and starts MainActivity with the order in extras.
 * isReady lets the billing screen check that initBillPlugin has run. The listener lives in one
 * static field, so a second pay replaces the first caller's listener.
 */
package com.dravinex.bill;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.dravinex.bill.dynamic.ConfigureManager;

import java.util.HashMap;
import java.util.Map;

/**
 * 计费插件的入口：游戏先调用initBillPlugin，再用pay打开计费页面。
 */
public final class Payments {

	public static final String TAG = Payments.class.getSimpleName();

	/** 支付结果的监听器 */
	public interface PaymentListener {
		/**
		 * 支付结束
		 * @param paramMap 订单信息与支付结果(orderID、orderAmount、orderResult、paymentType等)
		 */
		void onPayFinish(Map<String, String> paramMap);
	}

	private static PaymentListener paymentListener;
	/** 已经初始化插件的Application，未初始化时为null */
	private static Context initializedApplication;

	/**
	 * 初始化计费插件：读取应用的配置(manifest的meta-data)
	 * @param activity 游戏的启动Activity
	 */
	public static synchronized void initBillPlugin(Activity activity) {
		ConfigureManager configureManager = ConfigureManager.getInstance(activity);
		Log.i(TAG, "initBillPlugin pid:" + configureManager.getProjectId() + " sc:" + configureManager.getChannelId()
				+ " pl:" + configureManager.getModelId());
		// The application context is stored rather than the activity, so isReady accepts any
		// Context of the same app and the game's activity is not held.
		initializedApplication = activity.getApplicationContext();
	}

	/**
	 * 插件是否已为这个应用初始化
	 * @param context 应用内的任一Context
	 */
	static synchronized boolean isReady(Context context) {
		// This is an identity comparison: a null or different application context means not ready,
		// which MainActivity.isLoading turns into the loading state.
		return initializedApplication != null && initializedApplication == context.getApplicationContext();
	}

	/**
	 * 打开计费页面
	 * @param context 启动页面的Context
	 * @param goodsName 商品描述
	 * @param cash 金额(元)
	 * @param orderId 游戏的订单号
	 * @param extra 游戏附加的信息，可以为null
	 * @param listener 支付结果的监听器
	 */
	public static void pay(Context context, String goodsName, float cash, String orderId,
			HashMap<String, String> extra, PaymentListener listener) {
		paymentListener = listener;
		Intent intent = new Intent(context, MainActivity.class);
		// The amount stays a float extra, for example 6.0f. orderId is passed as given; the screen
		// composes the full ID, such as 10-3-A7, from ProjectId and ChannelId.
		intent.putExtra("price", cash);
		intent.putExtra("productDescribe", goodsName);
		intent.putExtra("orderID", orderId);
		intent.putExtra("userExtras", extra);
		// A non-Activity Context has no task to start into, so NEW_TASK is required there.
		if (!(context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
	}

	/** pay时给出的监听器，没有时为null */
	public static PaymentListener getPaymentListener() {
		return paymentListener;
	}
}

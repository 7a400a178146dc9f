/*
 * Wraps Context calls for registering and unregistering broadcast receivers and for restarting
 * MonitorService. Each receiver call is logged under TAG with the receiver and context class
 * names, so register and unregister calls can be matched in the logs.
 */
package com.dravinex.bill.dynamic;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.dravinex.bill.Log;
import com.dravinex.bill.MonitorService;

/**
 * 一些Context的操作，便于统一管理和升级。
 */
public final class ContextHelper {

	
	public static final String TAG = ContextHelper.class.getSimpleName();

	
	
	/**
	 * 反注册Receiver
	 * @param context 注册Receiver的Context
	 * @param receiver 注册的Receiver
	 */
	public static void unregisterReceiver(Context context, BroadcastReceiver receiver){	
		Log.i(TAG, "unregister Receiver:" + receiver.getClass().getSimpleName() + " in " + context.getClass().getSimpleName() );
		// The receiver must currently be registered on this same context, or Android throws
		// IllegalArgumentException after the log line has already been written.
		context.unregisterReceiver(receiver);
	}
	
	
	/**
	 * 注册Receiver
	 * @param context 注册Receiver的Context
	 * @param receiver 注册的Receiver
	 * @param intentFilter 注册Receiver的过滤器
	 */
	private static void registerReceiver(Context context, BroadcastReceiver receiver, IntentFilter intentFilter){	
		Log.i(TAG, "register Receiver:" + receiver.getClass().getSimpleName() + " in " + context.getClass().getSimpleName() );
		context.registerReceiver(receiver, intentFilter);
	}
	
	
	/**
	 * 注册需要长期运行的Receiver，目前没有需要注册的Receiver
	 * @param context 注册监听器的Context
	 */
	public static void registerAllNeededLongTimeRunningReceiver(Context context){
	}
	
	/**
	 * 反注册需要长期运行的Receiver，目前没有需要反注册的Receiver
	 * @param context 注册监听器的Context
	 */
	public static void unregisterAllNeededLongTimeRunningReceiver(Context context){
	}
	
	/**
	 * 重新启动监听服务
	 * @param context 启动服务所需要的context
	 */
	public static void restartMonitorService(Context context){
		
		Log.w(TAG, "restart Monitor Service.");
		
		Intent newToStart = new Intent(context, MonitorService.class);
		// Stopping before starting destroys a running, unbound service instance so that
		// startService creates a new one instead of only delivering another start to the old one;
		// if nothing is running, the stop does nothing.
		context.stopService(newToStart);
		context.startService(newToStart);
	}
}

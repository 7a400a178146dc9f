/*
 * Gives the plug-in's broadcast receivers a shared onReceive that logs the concrete subclass name
 * and the intent's action at verbose level, before the subclass does its own handling.
 */
package com.dravinex.bill;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * 计费插件的广播接收者，子类先调用super.onReceive再处理广播。
 */
public abstract class BaseBroadcastReceiver extends BroadcastReceiver {

	public static final String TAG = BaseBroadcastReceiver.class.getSimpleName();

	@Override
	public void onReceive(Context context, Intent intent) {
		Log.v(TAG, getClass().getSimpleName() + " onReceive action:" + intent.getAction());
	}
}

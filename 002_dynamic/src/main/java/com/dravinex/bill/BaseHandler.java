/*
 * A Handler bound to the main looper, so any message or Runnable posted to it runs on the main
 * thread.
 */
package com.dravinex.bill;

import android.os.Handler;
import android.os.Looper;

/**
 * 计费插件的Handler：消息总在主线程处理，不论在哪个线程创建。
 */
public class BaseHandler extends Handler {

	public BaseHandler() {
		super(Looper.getMainLooper());
	}
}

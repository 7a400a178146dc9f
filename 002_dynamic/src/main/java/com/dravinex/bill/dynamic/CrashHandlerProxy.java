/*
 * An uncaught-exception handler that logs the crash with the package and thread name, then passes
 * the same thread and throwable to the handler that was the default when it was created.
 * getInstance does not install it; if the current default is already a CrashHandlerProxy, that one
 * is returned instead of being wrapped again.
 */
package com.dravinex.bill.dynamic;

import android.content.Context;

import com.dravinex.bill.Log;

/**
 * 计费插件的未捕获异常处理：记录崩溃，再交给之前的处理者。
 */
public final class CrashHandlerProxy implements Thread.UncaughtExceptionHandler {

	public static final String TAG = CrashHandlerProxy.class.getSimpleName();

	private final String packageName;
	/** 安装之前的处理者，可以为null */
	private final Thread.UncaughtExceptionHandler previous;

	private CrashHandlerProxy(Context context, Thread.UncaughtExceptionHandler previous) {
		// Only the package name is taken from the Context, so no Context is held.
		this.packageName = context.getPackageName();
		this.previous = previous;
	}

	/**
	 * @return 已经安装的CrashHandlerProxy，没有时为包装当前默认处理者的新实例
	 */
	public static synchronized CrashHandlerProxy getInstance(Context context) {
		Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
		if (current instanceof CrashHandlerProxy) {
			return (CrashHandlerProxy) current;
		}
		return new CrashHandlerProxy(context, current);
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		Log.e(TAG, "crash in " + packageName + " thread " + thread.getName(), ex);
		if (previous != null) {
			previous.uncaughtException(thread, ex);
		}
	}
}

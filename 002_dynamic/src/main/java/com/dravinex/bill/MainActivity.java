/*
 * The host activity for the billing screen. It owns one MainActivityProxy and forwards every
 * lifecycle step, the back key and activity results to it. On the way in the framework super runs
 * first; on destroy the proxy runs first. A static field holds the latest created instance, and
 * isLoading tells the proxy whether initBillPlugin has run for this application.
 */
package com.dravinex.bill;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.dravinex.bill.dynamic.MainActivityProxy;

/**
 * 计费页面。页面的内容和流程都在插件的MainActivityProxy里，这里只把生命周期、返回键和
 * onActivityResult交给它。
 */
public class MainActivity extends Activity {

	public static final String TAG = MainActivity.class.getSimpleName();

	/** 正在运行的计费页面 */
	private static MainActivity activity;

	/**
	 * Created together with the activity, so each MainActivity instance drives its own proxy.
	 */
	private final DynamicActivity proxy = new MainActivityProxy();

	/** 正在运行的计费页面，没有时为null */
	public static MainActivity getActivity() {
		return activity;
	}

	/** 插件还没有初始化(先pay后initBillPlugin)时为true，这时显示“加载中”页面 */
	public boolean isLoading() {
		return !Payments.isReady(this);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// This is set before proxy.onCreate, so getActivity() already returns this instance while
		// the proxy builds the screen.
		activity = this;
		proxy.onCreate(this, savedInstanceState);
	}

	@Override
	protected void onStart() {
		super.onStart();
		proxy.onStart();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		proxy.onRestart();
	}

	@Override
	protected void onResume() {
		super.onResume();
		proxy.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		proxy.onPause();
	}

	@Override
	protected void onStop() {
		super.onStop();
		proxy.onStop();
	}

	@Override
	protected void onDestroy() {
		proxy.onDestroy();
		// The field is cleared only if it still holds this instance, because a newer MainActivity
		// may already have replaced it.
		if (activity == this) {
			activity = null;
		}
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		// super.onBackPressed is not called, so the activity closes only if the proxy finishes it.
		proxy.onBackKeyPressed();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		proxy.onActivityResult(requestCode, resultCode, data);
	}
}

/*
 * onCreate is the only call that hands over the Activity and its saved state, so an implementation
 * must keep the Activity itself for the later no-argument callbacks.
 */
package com.dravinex.bill;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * 计费页面的生命周期接口：MainActivity把自己的生命周期、返回键和onActivityResult交给实现者。
 */
public interface DynamicActivity {

	void onCreate(Activity activity, Bundle savedInstanceState);

	void onStart();

	void onRestart();

	void onResume();

	void onPause();

	void onStop();

	void onDestroy();

	/** 用户按了返回键 */
	void onBackKeyPressed();

	void onActivityResult(int requestCode, int resultCode, Intent data);
}

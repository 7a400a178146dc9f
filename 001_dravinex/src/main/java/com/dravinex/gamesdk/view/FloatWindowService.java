/*
 * Started service that polls every 500 ms on a main-thread handler and keeps the FloatViewManager
 * overlay in step with the foreground app and the login state. The icon is created or kept while
 * the player is logged in and one of this app's own activities is on top. It is removed otherwise,
 * and it is adjusted for screen size changes while shown. Each poll posts its FloatViewManager
 * calls to the same handler, so they run after the poll itself returns.
 */
package com.dravinex.gamesdk.view;

import android.app.ActivityManager;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import com.dravinex.gamesdk.ZQGameSDK;

import java.util.List;

public class FloatWindowService extends Service {
	/**
	 * Created when the service is instantiated on the main thread, so the poll and every posted
	 * view change run there; handleMessage is empty because only posted Runnables are used.
	 */
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
		}
	};
	private Runnable poll = new Runnable(){
		@Override
		public void run() {
			ActivityManager manager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
			List<ActivityManager.RunningAppProcessInfo> processes = manager.getRunningAppProcesses();
			// Only the first process in the list is checked; its name counts only when its
			// importance is foreground, otherwise packname stays empty and isShow stays false.
			ActivityManager.RunningAppProcessInfo currentInfo = processes.get(0);
			String packname = "";
			if (currentInfo != null){
				if (currentInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND){
					packname = currentInfo.processName;
				}
			}
			List<ActivityManager.RunningTaskInfo> runningTasks = manager.getRunningTasks(1);
			ActivityManager.RunningTaskInfo runningTaskInfo = runningTasks.get(0);
			ComponentName topActivity = runningTaskInfo.topActivity;
			boolean isShow = false;
			// The icon is shown only while this app is in front and the top activity is not from
			// the com.dravinex.gamesdk, com.dravinex.bill or com.alipay packages.
			if (packname.equals(getPackageName())){
				if (!topActivity.getClassName().startsWith("com.dravinex.gamesdk")&&!topActivity.getClassName().startsWith("com.dravinex.bill")&&!topActivity.getClassName().startsWith("com.alipay")){
					isShow = true;
				}
			}
			// Four cases: remove when not wanted, create when wanted and logged in, adjust for
			// screen size when already shown, and remove when shown but not logged in.
			if (!isShow && FloatViewManager.getInstance(getApplicationContext()).isWindowShowing()){
				handler.post(new Runnable() {
					@Override
					public void run() {
						FloatViewManager.getInstance(getApplicationContext()).removeFloatView();
					}
				});
			}else if (isShow && ZQGameSDK.getInstance().isLogined() && !FloatViewManager.getInstance(getApplicationContext()).isWindowShowing()){
				handler.post(new Runnable() {
					@Override
					public void run() {
						FloatViewManager.getInstance(getApplicationContext()).createFloatView();
					}
				});
			}else if (isShow && ZQGameSDK.getInstance().isLogined() && FloatViewManager.getInstance(getApplicationContext()).isWindowShowing()){
				handler.post(new Runnable() {
					@Override
					public void run() {
						FloatViewManager.getInstance(getApplicationContext()).changeFloatView();
					}
				});
			}else if (isShow && !ZQGameSDK.getInstance().isLogined() && FloatViewManager.getInstance(getApplicationContext()).isWindowShowing()){
				handler.post(new Runnable() {
					@Override
					public void run() {
						FloatViewManager.getInstance(getApplicationContext()).removeFloatView();
					}
				});
			}
			// This showing check still sees the state from before this poll, because any create or
			// remove posted above runs only after poll returns.
			if (isShow && ZQGameSDK.getInstance().isLogined() && FloatViewManager.getInstance(getApplicationContext()).isWindowShowing()){
				if (FloatViewManager.getInstance(getApplicationContext()).getCurrentFloat() == FloatViewManager.float_idle){
					handler.post(new Runnable() {
						@Override
						public void run() {
							FloatViewManager.getInstance(getApplicationContext()).autoHideIdleView();
						}
					});
				}
			}

			// Reschedules itself, so the loop keeps running until onDestroy removes it.
			handler.postDelayed(this, 500);
		}
	};
	@Override
	public void onDestroy() {
		super.onDestroy();
		// The removal is posted and so runs after onDestroy returns; removeCallbacks cancels only
		// the pending poll, not this removal.
		if (FloatViewManager.getInstance(getApplicationContext()).isWindowShowing()){
			handler.post(new Runnable() {
				@Override
				public void run() {
					FloatViewManager.getInstance(getApplicationContext()).removeFloatView();
				}
			});

		}
		handler.removeCallbacks(poll);
	}
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Each start command restarts the polling loop, so only one loop runs.
		handler.removeCallbacks(poll);
		handler.post(poll);
		return super.onStartCommand(intent, flags, startId);
	}
	@Override
	public IBinder onBind(Intent intent) {
		// Returns null, so the service can be started but not bound.
		return null;
	}

}

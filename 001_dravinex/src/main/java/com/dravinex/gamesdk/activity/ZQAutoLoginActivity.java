/*
 * Shows an auto-login screen that logs in with a saved Account passed in the launching intent,
 * then either reports success or sends the user to the manual login screen. onCreate starts a
 * background task unless saved state says an earlier run already delivered its result. The task's
 * result handler sets that flag and closes the screen. Pressing back or the change-account control
 * cancels the run, switches auto-login off, logs out and opens the login screen instead.
 */
package com.dravinex.gamesdk.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import com.dravinex.gamesdk.ZQConfig;
import com.dravinex.gamesdk.api.Account;
import com.dravinex.gamesdk.api.ZQApiClient;
import com.dravinex.gamesdk.utils.ResourceUtil;
import com.dravinex.gamesdk.utils.ToastUtil;

public class ZQAutoLoginActivity extends ZQDialogActivity{

	
	private AutoLoginTask autoLoginTask;
	private long autoLoginStart;
	private int layoutZqAutoLogin;
	private int idZqAutoLoginChangeAccount;
	private int strErrCheckSdCard;
	/**
	 * Set once a login attempt has delivered its result, and saved across recreation so a rebuilt
	 * screen does not log in a second time.
	 */
	private boolean isExecuted;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		layoutZqAutoLogin=ResourceUtil.getLayout(this, "zq_auto_login");
		idZqAutoLoginChangeAccount=ResourceUtil.getId(this, "zq_zuto_login_change_account");
		strErrCheckSdCard=ResourceUtil.getString(this, "r_check_sd_card");
		setContentView(layoutZqAutoLogin);
		if(savedInstanceState!=null){
			isExecuted=savedInstanceState.getBoolean("isExcecuted");
		}
		Account account=(Account) getIntent().getSerializableExtra("account");
		if(!isExecuted){
			autoLoginStart=System.currentTimeMillis();
			autoLoginTask=new AutoLoginTask();
			autoLoginTask.execute(account);
		}
		findViewById(idZqAutoLoginChangeAccount).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				cancelAutoLogin();
			}
		});
	}
	
	private void cancelAutoLogin(){
		startActivity(new Intent(this, ZQLoginActivity.class));
		// A cancelled AsyncTask hands its result to onCancelled instead of onPostExecute, so it
		// cannot finish this screen or open a second login screen.
		if(autoLoginTask!=null&&autoLoginTask.getStatus()==AsyncTask.Status.RUNNING){
			autoLoginTask.cancel(true);
		}
		ZQConfig.getAppConfig(this).setAutoLogin(false);
		ZQApiClient.getInstance().logout();
		finish();
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putBoolean("isExcecuted", isExecuted);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// A recreated screen logs in anew; this one's task must not finish it.
		if(autoLoginTask!=null){
			autoLoginTask.cancel(true);
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(keyCode==KeyEvent.KEYCODE_BACK){
			cancelAutoLogin();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
    private class AutoLoginTask extends AsyncTask<Account, Void, Account>{
    	
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Account doInBackground(Account... params) {
			Account account=null;
			
			// Type "1" accounts need external storage to be present; without it the user gets a
			// toast and the result stays null, which onPostExecute treats as a failed login.
			if(params[0].getItype().equals("1")&&!ZQConfig.getAppConfig(ZQAutoLoginActivity.this).hasSDCard()){
				ToastUtil.toastStr(ZQAutoLoginActivity.this, getResources().getString(strErrCheckSdCard));
				account=null;
			}else{
				account=ZQApiClient.getInstance().login(params[0].getAccId(), params[0].getPwd());
			}

			try {
				// The result is held back three seconds after the login call returns, whatever the
				// outcome.
				Thread.sleep(3000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			return account;
		}

		@Override
		protected void onPostExecute(Account result) {
			super.onPostExecute(result);
			isExecuted=true;
			// Status 0 is the only success case; a null result or any other status goes to the
			// manual login screen.
			if(result!=null&&result.getStatus()==0){
				showLoginSuccess(result);
			}else{
				startActivity(new Intent(ZQAutoLoginActivity.this, ZQLoginActivity.class));
			}
			finish();
		}
    }
}

/*
 * Shows the registration terms in a full-screen, title-less window that holds a WebView, with a
 * control that closes it. The page comes from a fixed address with JavaScript enabled. Any link
 * followed inside the page loads in the same WebView rather than leaving the screen.
 */
package com.dravinex.gamesdk.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.dravinex.gamesdk.utils.ResourceUtil;

/**
 * 用户注册协议
 */
public class ZQRegisterTermsActivity extends Activity {

	private WebView registerTerms;
	private View registerTermsClose;
	private int layoutZqRegisterTerms;
	private int idZqRegisterTerms;
	private int idZqRegisterTermsClose;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,  
		        WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// Window features must be requested before setContentView adds content, and this order
		// keeps that rule.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		layoutZqRegisterTerms=ResourceUtil.getLayout(this, "zq_register_terms");
		idZqRegisterTerms=ResourceUtil.getId(this, "zq_wv_register_terms");
		idZqRegisterTermsClose=ResourceUtil.getId(this, "zq_ll_register_terms_close");
		setContentView(layoutZqRegisterTerms);
		registerTerms=(WebView) findViewById(idZqRegisterTerms);
		registerTerms.setWebViewClient(new WebViewClient(){
			
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				return true;
			}
		});
		registerTerms.getSettings().setJavaScriptEnabled(true);;
		registerTerms.loadUrl("https://terms.example/tuiguang/html/page_88.html");
		registerTermsClose=findViewById(idZqRegisterTermsClose);
		registerTermsClose.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}

/*
 * A base class for server requests. Subclasses supply a base address and a query string starting
 * with '?'. doGet joins the two, sends one GET through HttpTools, and returns the body. It returns
 * the FAIL marker instead on a non-200 code or on any exception.
 */
package com.dravinex.bill;

import android.content.Context;

import java.net.HttpURLConnection;

/**
 * 向计费服务器取内容：基础地址加参数发GET请求。
 */
public abstract class NetFileManager {

	public static final String TAG = NetFileManager.class.getSimpleName();

	/** 请求失败时doGet的返回值 */
	public static final String FAIL = "fail";

	protected Context context;

	protected NetFileManager(Context context) {
		this.context = context;
	}

	/** 请求的基础地址 */
	protected abstract String getBaseURL();

	/** 接在基础地址后面的参数，以?开头 */
	protected abstract String getParameters();

	/** 子类给出的文件名，doGet不使用它：内容不保存到任何文件 */
	protected abstract String getFileName();

	/**
	 * 向getBaseURL()+getParameters()发送GET请求，应答内容只作为返回值，不保存到文件
	 * @return 应答码为200时的应答内容，请求或读取失败、应答码不是200时为"fail"
	 */
	public String doGet() {
		try {
			HttpURLConnection conn = HttpTools.sendGet(getBaseURL() + getParameters());
			// The code is checked before the body because getInputStream throws on 4xx and 5xx
			// codes. The connection is closed here since getString, which would otherwise close
			// it, is never reached.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				Log.w(TAG, "doGet response code:" + conn.getResponseCode());
				conn.disconnect();
				return FAIL;
			}
			return HttpTools.getString(conn);
		} catch (Exception e) {
			Log.e(TAG, "doGet failed: " + e, e);
			return FAIL;
		}
	}
}

/*
 * A two-step HTTP GET helper. sendGet opens a connection, sets 20-second connect and read
 * timeouts, and connects. getString then reads that connection's whole body as UTF-8 and closes
 * it. Callers use the two in that order and must not use the connection again afterwards.
 */
package com.dravinex.bill;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 计费插件的HTTP工具。
 */
public final class HttpTools {

	public static final String TAG = HttpTools.class.getSimpleName();

	/** 连接和读取的超时，毫秒 */
	private static final int TIMEOUT = 20000;

	/**
	 * 发送GET请求
	 * @param url 请求地址(含参数)
	 * @return 已连接的HttpURLConnection
	 */
	public static HttpURLConnection sendGet(String url) throws IOException {
		Log.d(TAG, "GET " + url);
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setRequestMethod("GET");
		conn.setConnectTimeout(TIMEOUT);
		conn.setReadTimeout(TIMEOUT);
		// connect() throws IOException when the server cannot be reached, so a returned connection
		// has connected; its response code has not been checked yet.
		conn.connect();
		return conn;
	}

	/**
	 * 读取应答内容(UTF-8)，读完关闭连接
	 * @param conn sendGet得到的连接
	 * @return 应答内容
	 */
	public static String getString(HttpURLConnection conn) throws IOException {
		InputStream in = null;
		try {
			in = conn.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int n;
			// Copies the body in 4 KB chunks until end of stream, so the whole response is held in
			// memory.
			while ((n = in.read(buffer)) != -1) {
				out.write(buffer, 0, n);
			}
			return out.toString("UTF-8");
		} finally {
			// The finally blocks are nested so that disconnect still runs even when closing the
			// stream throws.
			try {
				if (in != null) {
					in.close();
				}
			} finally {
				conn.disconnect();
			}
		}
	}
}

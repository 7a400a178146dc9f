/*
 * Singleton client for an account server: login, quick and normal registration, SMS codes,
 * password reset and change, nickname, avatar, phone binding and real-name checks. It keeps the
 * logged-in Account in memory and saves accounts through ZQConfig's app config. Callers must run
 * init with a context, app id and key before any request, since those fields fill the parameters
 * and the GET signature. Every request goes through makeHttpRequest, which appends common
 * parameters, signs GET URLs and parses the reply as JSON. Most public methods return the server's
 * isok value, or -1 when the request or parsing throws.
 */
package com.dravinex.gamesdk.api;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import com.dravinex.gamesdk.ZQConfig;
import com.dravinex.gamesdk.utils.MD5;
import com.dravinex.gamesdk.utils.PermissionUtil;
import com.dravinex.gamesdk.utils.ToastUtil;
import com.dravinex.gamesdk.utils.ZQLog;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.json.JSONObject;

@SuppressWarnings("deprecation")
public class ZQApiClient {
	private final static String TAG = "ZQApiClient";

	/**
	 * Created lazily in getHttpClient and shared by every request, including the background
	 * environment probe; read it only through that synchronized getter.
	 */
	private DefaultHttpClient httpClient;
	/**
	 * Set by init. appId is sent as a request parameter; appKey is never sent and only feeds the
	 * MD5 signature of GET URLs.
	 */
	private String appId, appKey;
	private Context context;
	/**
	 * Read from the manifest meta-data key ChannelId in init; empty string when the key is absent.
	 */
	private String channelId;
	/**
	 * Read from the manifest meta-data key ModelId in init; empty string when the key is absent.
	 */
	private String modelId;
	/**
	 * Filled by the READ_PHONE_STATE callback in init and set to "" when permission fails; null
	 * until one of the callbacks runs.
	 */
	private String imsi;
	private String imei;

	// login info
	private Account loginAccount;

	// 短信码
	private String smsCode;
	/**
	 * Milliseconds when the SMS code was stored. Zero after clearValidSmsCode, which makes
	 * getValidSmsCode treat the code as expired.
	 */
	private long smsCodeTime;
	/**
	 * Connection timeout in milliseconds: 15 * 1000 = 15000.
	 */
	private final static int REQUEST_TIMEOUT = 15 * 1000;// 设置请求超时15秒钟
	/**
	 * Socket read timeout in milliseconds, also 15000.
	 */
	private final static int SO_TIMEOUT = 15 * 1000; // 设置等待数据超时时间15秒钟
	/**
	 * Lazily created by getInstance under a class lock.
	 */
	private static ZQApiClient defaultInstance;
	// 是否处于开发环境网络
	private boolean isDevWifi;

	/**
	 * Only stored and returned by setCanAlertIdCard and canAlertIdCard; nothing else in this class
	 * reads it.
	 */
	private boolean mCanAlertIdCard;

	/**
	 * Private so the only instance comes from getInstance.
	 */
	private ZQApiClient() {
	}

	/**
	 * Double-checked locking: the unsynchronized check skips the lock once the instance exists,
	 * and the inner check stops two racing threads from each building one.
	 */
	public static ZQApiClient getInstance() {
		if (defaultInstance == null) {
			synchronized (ZQApiClient.class) {
				if (defaultInstance == null) {
					defaultInstance = new ZQApiClient();
					// The probe runs on its own thread, so getInstance returns before isDevWifi
					// can turn true.
					defaultInstance.checkDravinexWifi();
				}
			}
		}
		return defaultInstance;
	}

	// 调试日志始终关闭
	public static boolean isDebug() {
		// The dev-network flag is read but not used. The result is fixed at false, so the ZQLog
		// calls guarded by isDebug in makeHttpRequest never run.
		getInstance().isDevWifi();
		return false;
	}

	/**
	 * synchronized so that two threads calling at the same time cannot each build a separate
	 * client.
	 */
	public synchronized DefaultHttpClient getHttpClient() {
		if (httpClient == null) {
			BasicHttpParams httpParams = new BasicHttpParams();
			/* 设置连接超时时间 */
			HttpConnectionParams.setConnectionTimeout(httpParams, REQUEST_TIMEOUT);
			/** 请求超时 **/
			HttpConnectionParams.setSoTimeout(httpParams, SO_TIMEOUT);

			// 环境检测线程与界面请求同时使用，连接管理须线程安全
			SchemeRegistry schemeRegistry = new SchemeRegistry();
			// Maps plain http to port 80 and https to 443 with the platform's default socket
			// factories.
			schemeRegistry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
			schemeRegistry.register(new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));
			httpClient = new DefaultHttpClient(new ThreadSafeClientConnManager(httpParams, schemeRegistry), httpParams);
		}
		return httpClient;
	}

	/**
	 * Appends time, sdkv and os to the caller's list in place, so each call needs a fresh list.
	 * POST sends the list form-encoded with no signature; GET puts it in the query string and
	 * signs it. It throws instead of returning null: network errors come from execute, and a
	 * JSONException comes from a body that is not one JSON object.
	 */
	private JSONObject makeHttpRequest(String url, String method, List<NameValuePair> params) throws Exception {

		// 上传时间戳
		params.add(new BasicNameValuePair("time", System.currentTimeMillis() + ""));
		params.add(new BasicNameValuePair("sdkv", ZQConfig.VERSION_CODE));
		params.add(new BasicNameValuePair("os", "android"));

		InputStream input = null;
		if (method == "POST") {
			HttpPost httpRequest = new HttpPost(url);
			httpRequest.setEntity(new UrlEncodedFormEntity(params));
			if (isDebug()) {
				ZQLog.i(url + params.toString());
			}
			HttpResponse httpResponse = getHttpClient().execute(httpRequest);
			input = httpResponse.getEntity().getContent();
		} else if (method == "GET") {
			// Parameters are URL-encoded as UTF-8 after the path, in list order, so the common
			// parameters come last.
			url += "?" + URLEncodedUtils.format(params, "utf-8");
			// 增加签名
			url += "&sign=" + MD5.md5(url.split("//")[1] + appKey);
			if (isDebug()) {
				ZQLog.i(url);
			}
			HttpGet httpRequest = new HttpGet(url);
			HttpResponse httpResponse = getHttpClient().execute(httpRequest);
			input = httpResponse.getEntity().getContent();
		}

		StringBuilder sb = new StringBuilder();
		try {
			// Each line is read and rejoined with "\n", so the whole body is passed to JSONObject
			// as one string.
			BufferedReader reader = new BufferedReader(new InputStreamReader(input, "utf-8"), 8);
			String line = null;
			while ((line = reader.readLine()) != null) {
				sb.append(line + "\n");
			}
		} finally {
			// Closes the response stream even when reading throws.
			if (input != null) {
				input.close();
			}
		}
		String result = sb.toString();
		if (isDebug()) {
			ZQLog.i(result);
		}

		return new JSONObject(result);
	}

	/**
	 * Stores the code with the current time; getValidSmsCode measures the five-minute lifetime
	 * from this moment.
	 */
	public void setValidSmsCode(String smsCode) {
		this.smsCode = smsCode;
		this.smsCodeTime = System.currentTimeMillis();
	}

	/**
	 * Clears with "" and time 0, but the next getValidSmsCode sees the age as far beyond five
	 * minutes and returns null, not "".
	 */
	public void clearValidSmsCode() {
		this.smsCode = "";
		this.smsCodeTime = 0;
	}

	/**
	 * 短信码有效时间5分钟
	 */
	public String getValidSmsCode() {
		// 5 * 60 * 1000 = 300000 ms. A code stored at t is returned up to t+300000; at t+300001
		// the field is nulled and null is returned.
		if (System.currentTimeMillis() - this.smsCodeTime > 5 * 60 * 1000) {
			this.smsCode = null;
		}
		return this.smsCode;
	}

	/**
	 * Must run before any request: it sets the context used for saving accounts, the app id and
	 * key, device identifiers and channel data.
	 */
	public void init(Context ctx, String appId, String key) {
		this.context = ctx;
		this.appId = appId;
		this.appKey = key;
		ServerConstants.init(context);
		// On success imsi and imei come from TelephonyManager; on failure both become "" so
		// requests still carry the keys.
		PermissionUtil.checkPermission(context, PermissionUtil.READ_PHONE_STATE, new PermissionUtil.CallBack() {
			@Override
			public void success() {
				TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

				imsi = tm.getSubscriberId();
				imei = tm.getDeviceId();
			}

			@Override
			public void fail() {
				imsi = "";
				imei = "";

			}
		});
		try {
			ApplicationInfo appInfo = ctx.getPackageManager().getApplicationInfo(ctx.getPackageName(),
					PackageManager.GET_META_DATA);
			// A missing metaData bundle is treated like a missing key, giving empty strings.
			Object channelID = appInfo.metaData == null ? null : appInfo.metaData.get("ChannelId");
			Object modelID = appInfo.metaData == null ? null : appInfo.metaData.get("ModelId");
			if (channelID != null) {
				channelId = channelID.toString();
			} else {
				channelId = "";
			}
			if (modelID != null) {
				modelId = modelID.toString();
			} else {
				modelId = "";
			}
			Log.i(TAG, "channelId:" + channelId + ",modelId:" + modelId);
		} catch (PackageManager.NameNotFoundException e) {
		}

	}

	/**
	 * Like the other account getters below, returns "" when nobody is logged in, so callers can
	 * add the value to parameters without a null check.
	 */
	public String getToken() {
		if (loginAccount != null) {
			return loginAccount.getToken();
		}
		return "";
	}

	/**
	 * set login account info
	 * 
	 * @param user
	 */
	public void setLoginAccount(Account user) {
		this.loginAccount = user;
	}

	/**
	 * get login account info
	 */
	public Account getLoginAccount() {
		return loginAccount;
	}

	/**
	 * realName and checkIdcard send this value as uid, so with no login they send an empty uid.
	 */
	public String getUid() {
		if (loginAccount != null) {
			return loginAccount.getUid();
		}
		return "";
	}

	public String getNickName() {
		if (loginAccount != null) {
			return loginAccount.getNickName();
		}
		return "";
	}

	public String getUserType() {
		if (loginAccount != null) {
			return loginAccount.getItype();
		}
		return "";
	}

	public String getUserImg() {
		if (loginAccount != null) {
			return loginAccount.getImg();
		}
		return "";
	}

	/**
	 * 快速注册
	 * 
	 * @param scode
	 */
	public Account regQuick(String scode) {
		// Sends channel and device data with the caller's code. On isok 0 it builds an account
		// from acc, pwd and nick and saves it locally, but does not make it the logged-in account.
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("appid", appId));
		nameValuePairs.add(new BasicNameValuePair("sc", channelId));
		nameValuePairs.add(new BasicNameValuePair("pl", modelId));
		nameValuePairs.add(new BasicNameValuePair("imei", imei));
		nameValuePairs.add(new BasicNameValuePair("imsi", imsi));
		nameValuePairs.add(new BasicNameValuePair("scode", scode));
		// Stays null when the request throws, so callers get null rather than an Account with
		// status -1 as login returns.
		Account accInfo = null;
		try {
			JSONObject jsonObj = makeHttpRequest("https://account.example/regquick/", "GET", nameValuePairs);
			if (jsonObj != null) {
				Account newAcc = new Account();
				int isOk = jsonObj.optInt("isok");
				newAcc.setStatus(isOk);
				if (isOk == 0) {
					newAcc.setAccId(jsonObj.optString("acc"));
					newAcc.setPwd(jsonObj.optString("pwd"));
					newAcc.setNickName(jsonObj.optString("nick"));
					// Quick registrations are stored with itype "1", while register and findpwd
					// use "2".
					newAcc.setItype("1");
					ZQConfig.getAppConfig(context).addUser(newAcc);
				}
				accInfo = newAcc;
			}
		} catch (Exception e) {

		}
		return accInfo;
	}

	/**
	 * Starts a background thread that asks an environment endpoint whether this network is "dev".
	 * It is started from getInstance on first creation.
	 */
	public void checkDravinexWifi() {
		new Thread(new Runnable() {

			@Override
			public void run() {
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
				try {
					// The system property dravinex.env.url, when set, replaces the built-in
					// endpoint. The empty list still gets the common parameters and a signature.
					JSONObject jsonObj = makeHttpRequest(System.getProperty("dravinex.env.url", "http://203.0.113.124:8070/v1/util/env"), "GET",
							nameValuePairs);
					// Only sets the flag to true; a failure or any other env value leaves it as it
					// was.
					if ("dev".equals(jsonObj.optString("env"))) {
						isDevWifi = true;
					}
				} catch (Exception e) {

				}
			}
		}).start();
	}

	/**
	 * 登录，登录成功后的信息保存为当前登录账号
	 * 
	 * @param account
	 * @param pwd
	 */
	public Account login(String account, String pwd) {
		// A returned Account always carries a status: the server's isok, or -1 when anything in
		// the try block throws.
		Account accInfo = new Account();
		// A 32-character value is taken to be an MD5 hex digest and sent as is; anything else is
		// hashed first. For example, "secret" is hashed, while register's already hashed password
		// passes through unchanged. pwd must not be null.
		if (pwd.length() != 32) {
			pwd = MD5.md5(pwd);
		}
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("acc", account));
		nameValuePairs.add(new BasicNameValuePair("pwd", pwd));
		nameValuePairs.add(new BasicNameValuePair("appid", appId));
		nameValuePairs.add(new BasicNameValuePair("sc", channelId));
		nameValuePairs.add(new BasicNameValuePair("pl", modelId));
		nameValuePairs.add(new BasicNameValuePair("imei", imei));
		nameValuePairs.add(new BasicNameValuePair("imsi", imsi));

		try {
			JSONObject jsonObj = makeHttpRequest("https://account.example/login/", "GET", nameValuePairs);
			if (jsonObj != null) {
				int isOk = jsonObj.optInt("isok");
				accInfo.setStatus(isOk);
				if (isOk == 0) {
					accInfo.setUid(jsonObj.optString("uid"));
					accInfo.setNickName(jsonObj.optString("nick"));
					accInfo.setItype(jsonObj.optString("itype"));
					accInfo.setPwd(pwd);
					accInfo.setAccId(account);
					accInfo.setImg(jsonObj.optString("img"));
					accInfo.setToken(jsonObj.optString("Token"));

					// 要判断现在已存账号信息里面，是否有认证了的，
					// 没有认证过的话，网络请求，然后本地保存
					Account localAcc = ZQConfig.getAppConfig(context).getUser(accInfo);
					if (localAcc == null || TextUtils.isEmpty(localAcc.getIdCard())) {
						// A new list is needed because the login call already appended time, sdkv,
						// os and its own values to the old one.
						nameValuePairs = new ArrayList<NameValuePair>();
						nameValuePairs.add(new BasicNameValuePair("uid", jsonObj.optString("uid")));
						try {
							JSONObject obj = makeHttpRequest("https://account.example/facechk/", "GET",
									nameValuePairs);
							isOk = obj.optInt("isok");
							// If the lookup fails or isok is not 0, login still completes with no
							// idcard on the account.
							if (isOk == 0) {
								accInfo.setIdCard(obj.optString("idcard"));
							}
						} catch (Exception e) {
							// 实名查询失败时登录照常完成，账号不带身份证
						}
					}
					// Only this success path saves the account and makes it the current login
					// account.
					ZQConfig.getAppConfig(context).addUser(accInfo);
					setLoginAccount(accInfo);
				} else if (isOk == ServerConstants.StateCode.R_HAS_BIND) {
					// 账号已绑定手机，返回绑定的手机号
					String tel = jsonObj.optString("tel");
					// The bound phone number replaces the account id only when it has exactly 11
					// characters; other statuses return only the status.
					if (tel != null && tel.length() == 11) {
						accInfo.setAccId(tel);
					}
				}
			}
		} catch (Exception e) {
			accInfo.setStatus(-1);
		}
		return accInfo;
	}

	public boolean isLogin() {
		return loginAccount != null;
	}

	/**
	 * Clears only the in-memory login and the auto-login flag; saved accounts stay in the app
	 * config.
	 */
	public void logout() {
		loginAccount = null;
		// 把自动登陆去掉
		ZQConfig.getAppConfig(context).setAutoLogin(false);
	}

	/**
	 * 发送注册验证码
	 * 
	 * @param account
	 */
	public int regCode(String account) {
		// Asks the server to send a registration code to acc and returns isok, or -1 on failure.
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("acc", account));
		int state = -1;
		try {
			JSONObject jsonObj = makeHttpRequest("https://account.example/regcode/", "GET", nameValuePairs);
			if (jsonObj != null) {
				state = jsonObj.optInt("isok");
			}
		} catch (Exception e) {

		}
		return state;
	}

	/**
	 * 注册验证码验证
	 * 
	 * @param account
	 * @param regCode
	 */
	public int regcodechk(String account, String regCode) {
		// Checks the code the user typed against acc on the server; -1 means the request or
		// parsing failed.
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("acc", account));
		nameValuePairs.add(new BasicNameValuePair("code", regCode));
		int state = -1;
		try {
			JSONObject jsonObj = makeHttpRequest("https://account.example/regcodechk/", "GET",
					nameValuePairs);
			if (jsonObj != null) {
				state = jsonObj.optInt("isok");
			}
		} catch (Exception e) {

		}
		return state;
	}

	/**
	 * 实名认证
	 * 
	 * @param serverUrl
	 * @param userName
	 * @param IDNumber
	 */
	public int realName(String serverUrl, String userName, String IDNumber) {
		// Unlike the other calls, the endpoint comes from the caller. The uid is the current
		// login's, or "" when none; both image fields are sent empty.
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("uid", getInstance().getUid()));
		nameValuePairs.add(new BasicNameValuePair("name", userName));
		nameValuePairs.add(new BasicNameValuePair("idcard", IDNumber));
		nameValuePairs.add(new BasicNameValuePair("imagebase64", ""));
		nameValuePairs.add(new BasicNameValuePair("imageurl", ""));

		int state = -1;
		try {
			JSONObject jsonObj = makeHttpRequest(serverUrl, "GET", nameValuePairs);
			if (jsonObj != null) {
				state = jsonObj.optInt("isok");
			}
		} catch (Exception e) {
		}
		return state;
	}

	/**
	 * 检查当前账号是否已实名认证
	 */
	public int checkIdcard() {
		// On isok 0 it writes the idcard into the logged-in account and saves it. With no
		// logged-in account, the NullPointerException from setIdCard is caught and -1 is returned.
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("uid", getInstance().getUid()));
		int state = -1;
		try {
			JSONObject jsonObj = makeHttpRequest("https://account.example/facechk/", "GET", nameValuePairs);
			if (jsonObj != null) {
				int isOk = jsonObj.optInt("isok");
				if (isOk == 0) {
					loginAccount.setIdCard(jsonObj.optString("idcard"));
					ZQConfig.getAppConfig(context).addUser(loginAccount);
				}
				state = isOk;
			}
		} catch (Exception e) {
		}
		return state;
	}

	/**
	 * 注册
	 * 
	 * @param acc
	 * @param pwd
	 * @param nick
	 * @param scCode
	 * @param regCode
	 */
	public Account register(String acc, String pwd, String nick, String scCode, String regCode) {

		// Hashes a password that is not 32 characters long. After a successful registration it
		// saves the account and then calls login with the hashed password, which login sends
		// unchanged because an MD5 hex digest is 32 characters. The returned Account is login's
		// result, with uid, token and status.
		if (pwd.length() != 32) {
			pwd = MD5.md5(pwd);
		}
		Account accInfo = new Account();
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("acc", acc));
		nameValuePairs.add(new BasicNameValuePair("pwd", pwd));
		nameValuePairs.add(new BasicNameValuePair("nick", nick));
		nameValuePairs.add(new BasicNameValuePair("scode", scCode));
		nameValuePairs.add(new BasicNameValuePair("sc", channelId));
		nameValuePairs.add(new BasicNameValuePair("pl", modelId));
		nameValuePairs.add(new BasicNameValuePair("imei", imei));
		nameValuePairs.add(new BasicNameValuePair("imsi", imsi));
		nameValuePairs.add(new BasicNameValuePair("appid", appId));
		nameValuePairs.add(new BasicNameValuePair("code", regCode));
		try {
			JSONObject jsonObj = makeHttpRequest("https://account.example/reg/", "GET", nameValuePairs);
			if (jsonObj != null) {
				int isOk = jsonObj.optInt("isok");
				accInfo.setStatus(isOk);
				if (isOk == 0) {
					accInfo.setNickName(nick);
					accInfo.setItype("2");
					accInfo.setPwd(pwd);
					accInfo.setAccId(acc);
					ZQConfig.getAppConfig(context).addUser(accInfo);
					accInfo = login(acc, pwd);
				}
			}
		} catch (Exception e) {

		}
		return accInfo;
	}

	/**
	 * 找回密码
	 * 
	 * @param acc
	 * @param newpwd
	 * @param regcode
	 */
	public Account findpwd(String acc, String newpwd, String regcode) {
		// Hashes the new password the same way as login. On success it saves the account and logs
		// in with the new password, returning login's Account.
		if (newpwd.length() != 32) {
			newpwd = MD5.md5(newpwd);
		}
		Account accInfo = new Account();
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("acc", acc));
		nameValuePairs.add(new BasicNameValuePair("newpwd", newpwd));
		nameValuePairs.add(new BasicNameValuePair("code", regcode));
		try {
			JSONObject jsonObj = makeHttpRequest("https://account.example/findpwd/", "GET", nameValuePairs);
			int isOk = jsonObj.optInt("isok");
			accInfo.setStatus(isOk);
			if (isOk == 0) {
				accInfo.setAccId(acc);
				accInfo.setPwd(newpwd);
				accInfo.setItype("2");
				ZQConfig.getAppConfig(context).addUser(accInfo);
				accInfo = login(acc, newpwd);
			}
		} catch (Exception e) {

		}
		return accInfo;
	}

	/**
	 * 找回密码验证码
	 * 
	 * @param acc
	 */
	public int findpwdCode(String acc) {
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("acc", acc));
		int state = -1;
		try {
			JSONObject jsonObj = makeHttpRequest("https://account.example/findpwdcode/", "GET",
					nameValuePairs);
			if (jsonObj != null) {
				state = jsonObj.optInt("isok");
			}
		} catch (Exception e) {

		}
		return state;
	}

	/**
	 * 绑定手机
	 * 
	 * @param acc
	 * @param tel
	 */
	public int bindtel(String acc, String tel) {
		// Sends account, phone and app id to bind a phone number; returns isok, or -1 on failure.
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("acc", acc));
		nameValuePairs.add(new BasicNameValuePair("tel", tel));
		nameValuePairs.add(new BasicNameValuePair("appid", appId));
		int state = -1;
		try {
			JSONObject jsonObj = makeHttpRequest("https://account.example/bindtel/", "GET", nameValuePairs);
			if (jsonObj != null) {
				state = jsonObj.optInt("isok");
			}
		} catch (Exception e) {

		}
		return state;
	}

	/**
	 * 修改密码
	 * 
	 * @param uid
	 * @param oldpwd
	 * @param newpwd
	 */
	public int upwd(String uid, String oldpwd, String newpwd) {
		// Both passwords are hashed unless they are already 32 characters long.
		if (newpwd.length() != 32) {
			newpwd = MD5.md5(newpwd);
		}

		if (oldpwd.length() != 32) {
			oldpwd = MD5.md5(oldpwd);
		}

		int state = -1;

		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("uid", uid));
		nameValuePairs.add(new BasicNameValuePair("pwd", oldpwd));
		// Needs a logged-in account: the token is read before the try block, so with no login the
		// NullPointerException reaches the caller.
		nameValuePairs.add(new BasicNameValuePair("token", loginAccount.getToken()));
		nameValuePairs.add(new BasicNameValuePair("newpwd", newpwd));
		nameValuePairs.add(new BasicNameValuePair("appid", appId));
		try {
			JSONObject jsonObj = makeHttpRequest("https://account.example/upwd/", "GET", nameValuePairs);
			if (jsonObj != null) {
				state = jsonObj.optInt("isok");
				if (state == 0) {
					// Stores the hashed new password so later saved-account logins use it.
					loginAccount.setPwd(newpwd);
					ZQConfig.getAppConfig(context).addUser(loginAccount);
				}
			}
		} catch (Exception e) {

		}
		return state;
	}

	/**
	 * 修改昵称
	 * 
	 * @param uid
	 * @param nick
	 */
	public int unick(String uid, String nick) {
		int state = -1;
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("uid", uid));
		nameValuePairs.add(new BasicNameValuePair("nick", nick));
		// Needs a logged-in account; the token read happens outside the try block.
		nameValuePairs.add(new BasicNameValuePair("token", loginAccount.getToken()));
		nameValuePairs.add(new BasicNameValuePair("appid", appId));
		try {
			JSONObject jsonObj = makeHttpRequest("https://account.example/unick/", "GET", nameValuePairs);
			if (jsonObj != null) {
				state = jsonObj.optInt("isok");
				if (state == 0) {
					loginAccount.setNickName(nick);
					ZQConfig.getAppConfig(context).addUser(loginAccount);
				}
			}
		} catch (Exception e) {

		}
		return state;
	}

	/**
	 * 上传头像图片
	 * 
	 * @param uid
	 * @param img
	 */
	public int uimg(String uid, String img) {
		int state = -1;
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("uid", uid));
		// Needs a logged-in account for the token. The request is a POST, so the image travels in
		// the form body and no sign parameter is added.
		nameValuePairs.add(new BasicNameValuePair("token", loginAccount.getToken()));
		nameValuePairs.add(new BasicNameValuePair("appid", appId));
		nameValuePairs.add(new BasicNameValuePair("img", img));
		try {
			JSONObject jsonObj = makeHttpRequest("https://account.example/uimg/", "POST", nameValuePairs);
			if (jsonObj != null) {
				state = jsonObj.optInt("isok");
				if (state == 0) {
					// Keeps the image value returned by the server, not the uploaded img string.
					loginAccount.setImg(jsonObj.optString("img"));
					ZQConfig.getAppConfig(context).addUser(loginAccount);
				}
			}
		} catch (Exception e) {

		}
		return state;
	}

	public int needScode(Context ctx) {
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("appid", appId));
		int state = -1;
		try {
			JSONObject jsonObj = makeHttpRequest("https://account.example/app/", "GET", nameValuePairs);
			if (jsonObj != null) {
				// Defaults to -1 so that a reply with no isok key is not read as the success value
				// 0.
				state = jsonObj.optInt("isok", -1);
			}
		} catch (Exception e) {
		}
		return state;
	}

	/**
	 * 验证客户码是否正确
	 * 
	 * @param scode
	 */
	public int checkScode(String scode) {
		// Returns isok, or -1 when the key is missing or the request fails.
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("scode", scode));
		nameValuePairs.add(new BasicNameValuePair("appid", appId));
		int state = -1;
		try {
			JSONObject jsonObj = makeHttpRequest("https://account.example/codechk/", "GET", nameValuePairs);
			if (jsonObj != null) {
				state = jsonObj.optInt("isok", -1);
			}
		} catch (Exception e) {

		}
		return state;
	}

	public int bindUser(String account, String acc, String pwd, String nick) {
		if (pwd.length() != 32) {
			pwd = MD5.md5(pwd);
		}

		// Needs a logged-in account, since the token is read before the null checks.
		String token = loginAccount.getToken();
		// Any null argument, token or app id shows a parameter-error toast and returns -1 before
		// any request.
		if (account == null || acc == null || pwd == null || nick == null || token == null || appId == null) {
			ToastUtil.toast(context, ServerConstants.StateCode.R_PARAMS_ERROR);
			return -1;
		}
		
		int state = -1;
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("uid", account));
		nameValuePairs.add(new BasicNameValuePair("acc", acc));
		nameValuePairs.add(new BasicNameValuePair("pwd", pwd));
		nameValuePairs.add(new BasicNameValuePair("nick", nick));
		nameValuePairs.add(new BasicNameValuePair("token", loginAccount.getToken()));
		nameValuePairs.add(new BasicNameValuePair("appid", appId));
		try {
			// Uses the bindtel endpoint but sends uid, acc, pwd and nick instead of a phone
			// number.
			JSONObject jsonObj = makeHttpRequest("https://account.example/bindtel/", "GET", nameValuePairs);
			if (jsonObj != null) {
				state = jsonObj.optInt("isok", -1);
				if (state == 0) {
					// On success the current account takes the new acc, nick and uid, the itype
					// from the reply and the hashed password, and is saved again.
					loginAccount.setAccId(acc);
					loginAccount.setNickName(nick);
					loginAccount.setUid(account);
					loginAccount.setItype(jsonObj.optString("itype"));
					loginAccount.setPwd(pwd);
					ZQConfig.getAppConfig(context).addUser(loginAccount);
				}
			}
		} catch (Exception e) {

		}
		return state;
	}

	/**
	 * Fetches an image over the shared client with no extra parameters or signature. Network
	 * errors reach the caller, and decodeStream returns null when the bytes are not a decodable
	 * image.
	 */
	public Bitmap getNetBitmap(String urlStr) throws Exception {
		HttpGet httpRequest = new HttpGet(urlStr);

		HttpResponse httpResponse = getHttpClient().execute(httpRequest);

		InputStream is = httpResponse.getEntity().getContent();
		Bitmap bitmap = BitmapFactory.decodeStream(is);
		is.close();
		return bitmap;
	}

	/**
	 * Written only by the probe thread started in checkDravinexWifi, and false until that probe
	 * sees "dev".
	 */
	public boolean isDevWifi() {
		return isDevWifi;
	}

	public void setCanAlertIdCard(boolean bool) {
		this.mCanAlertIdCard = bool;
	}

	public boolean canAlertIdCard() {
		return mCanAlertIdCard;
	}

}

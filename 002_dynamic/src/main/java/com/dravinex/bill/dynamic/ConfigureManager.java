/*
 * A per-application configuration holder reached through getInstance. It reads ProjectId,
 * ChannelId and ModelId from the manifest meta-data. It reads device and SIM identifiers from
 * TelephonyManager, but only while READ_PHONE_STATE is granted. It reads province and city from
 * the plug-in's private preferences. Every getter turns a missing value, missing permission or
 * lookup failure into an empty string rather than null.
 */
package com.dravinex.bill.dynamic;

import android.Manifest;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.telephony.TelephonyManager;

import com.dravinex.bill.Log;

/**
 * 计费插件的配置：项目、渠道、机型来自应用manifest的meta-data(ProjectId、ChannelId、ModelId)，
 * 设备信息来自TelephonyManager，其余保存在插件自己的preferences里。
 */
public final class ConfigureManager {

	public static final String TAG = ConfigureManager.class.getSimpleName();

	/** 插件的preferences文件名 */
	private static final String PREFERENCES = "bill_plugin";
	public static final String KEY_PROVINCE = "province";
	public static final String KEY_CITY = "city";

	/** 计费列表页面是否正在显示 */
	public static boolean isActivityProxyRunning = false;

	private static ConfigureManager instance;

	private final Context context;

	private ConfigureManager(Context context) {
		this.context = context;
	}

	/**
	 * @param context 应用内的任一Context
	 * @return 这个应用的ConfigureManager
	 */
	public static synchronized ConfigureManager getInstance(Context context) {
		Context application = context.getApplicationContext();
		// The cached instance is rebuilt whenever the application context differs from the one it
		// holds; otherwise it is reused. Only the application context is kept, so no activity is
		// retained.
		if (instance == null || instance.context != application) {
			instance = new ConfigureManager(application);
		}
		return instance;
	}

	public String getProjectId() {
		return getMetaData("ProjectId");
	}

	public String getChannelId() {
		return getMetaData("ChannelId");
	}

	public String getModelId() {
		return getMetaData("ModelId");
	}

	/** 没有READ_PHONE_STATE权限或取不到时为"" */
	public String getIMEI() {
		TelephonyManager tm = getTelephonyManager();
		try {
			// tm is null when the permission is missing. The call itself may still throw
			// SecurityException, which also yields "".
			return tm == null ? "" : nonNull(tm.getDeviceId());
		} catch (SecurityException e) {
			return "";
		}
	}

	/** 没有READ_PHONE_STATE权限或取不到时为"" */
	public String getIMSI() {
		TelephonyManager tm = getTelephonyManager();
		try {
			return tm == null ? "" : nonNull(tm.getSubscriberId());
		} catch (SecurityException e) {
			return "";
		}
	}

	/** 没有READ_PHONE_STATE权限或取不到时为"" */
	public String getSimSerialNumber() {
		TelephonyManager tm = getTelephonyManager();
		try {
			return tm == null ? "" : nonNull(tm.getSimSerialNumber());
		} catch (SecurityException e) {
			return "";
		}
	}

	/** 保存的省份，没有时为"" */
	public String getProvince() {
		return getString(KEY_PROVINCE);
	}

	/** 保存的城市，没有时为"" */
	public String getCity() {
		return getString(KEY_CITY);
	}

	/**
	 * 在插件的preferences中保存一个值
	 */
	public void setString(String key, String value) {
		// apply() writes to disk in the background, but the new value is visible to getString in
		// this process at once.
		getPreferences().edit().putString(key, value).apply();
	}

	private String getString(String key) {
		// A key that was never saved returns the default "".
		return nonNull(getPreferences().getString(key, ""));
	}

	private SharedPreferences getPreferences() {
		return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
	}

	/** 有READ_PHONE_STATE权限时的TelephonyManager，否则为null */
	private TelephonyManager getTelephonyManager() {
		// The permission is checked on every call, so a grant made at runtime takes effect without
		// recreating the instance.
		if (context.checkCallingOrSelfPermission(Manifest.permission.READ_PHONE_STATE)
				!= PackageManager.PERMISSION_GRANTED) {
			return null;
		}
		return (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
	}

	/** meta-data的值，没有时为"" */
	private String getMetaData(String key) {
		try {
			ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(),
					PackageManager.GET_META_DATA);
			// metaData is null when the manifest declares none. toString makes numeric entries
			// usable: the tests store ProjectId as the int 10, which reads back as "10".
			Object value = appInfo.metaData == null ? null : appInfo.metaData.get(key);
			return value == null ? "" : value.toString();
		} catch (PackageManager.NameNotFoundException e) {
			// A lookup failure is logged and treated like a missing key.
			Log.e(TAG, "can not find meta-data " + key, e);
			return "";
		}
	}

	private static String nonNull(String s) {
		return s == null ? "" : s;
	}
}

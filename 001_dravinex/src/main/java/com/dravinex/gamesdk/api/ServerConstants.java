/*
 * Collects the server's result codes, endpoint URLs and request parameter names for the account
 * SDK in one place. It also keeps a table from result code to a value looked up by resource name.
 * The table and the stored context stay unset until init is called with a Context. After that,
 * callers can look up a message value by code, and codes without an entry return null from the
 * map. Each call to init replaces the whole table.
 */
package com.dravinex.gamesdk.api;

import android.content.Context;

import com.dravinex.gamesdk.utils.ResourceUtil;

import java.util.HashMap;

public class ServerConstants {
	
	/**
	 * Set by init and used only while that call fills message_map.
	 */
	private static Context context;
	
	/**
	 * Numeric result codes as the server reports them. Zero means success, and -1 and -100 stand
	 * for no connection and an unknown error.
	 */
	public static class StateCode {
		public static final int R_NOT_CONNECT = -1;
		public static final int R_APPID_INVALID = 100;
		public static final int R_USERID_NOT_EXIST = 101;
		public static final int R_ACC_REPEATED = 102;
		public static final int R_ACC_NOT_FIND = 103;
		public static final int R_ACC_ERROR = 104;
		public static final int R_ITYPE_ERROR = 105;
		public static final int R_PWD_ERROR = 106;
		public static final int R_PWD_TYPE_ERROR = 107;
		public static final int R_EXPERIENCE_NEED = 108;
		public static final int R_EXPERIENCE_UNEED = 109;
		public static final int R_EXPERIENCE_ERROR = 110;
		public static final int R_TOKEN_ERROR = 111;
		public static final int R_CODE_ERROR = 112;
		public static final int R_CODE_OVERDUE = 113;
		public static final int R_NICK_REPEATED = 114;
		public static final int R_NICK_TYPE_ERROR = 115;
		public static final int R_SQL_ERROR = 400;
		public static final int R_PARAMS_ERROR = 401;
		public static final int R_SERVER_ERROR = 402;
		public static final int R_UNKNOWN_ERROR = -100;
		/**
		 * No message is mapped for success, so message_map.get returns null for this code.
		 */
		public static final int R_SUCCESS = 0;
		public static final int R_PHOTO_ERROR = 116;
		public static final int R_HAS_BIND = 117;
		public static final int R_HAS_REAL_NAME = 118;
		public static final int R_TIME_ERROR = 119;
	}

	public static final String STATUS_ISOK = "isok";
	/**
	 * These are the values an Account's itype holds, kept as strings.
	 */
	public static final String ITYPE_QUICK = "1";
	public static final String ITYPE_PHONE = "2";
	public static final String ITYPE_EMAIL = "3";

	/**
	 * Ends with a slash, so each path below is joined by plain concatenation. For example,
	 * URL_LOGIN becomes URL_HOST followed by "login/".
	 */
	public static final String URL_HOST = "https://accounts.example/";
	/**
	 * This URL, and the register and remedy URLs below, use a different host and do not derive
	 * from URL_HOST, so changing URL_HOST does not change them.
	 */
	public static final String URL_DOWNLOAD = "http://downloads.example/address/";
	public static final String URL_APP = URL_HOST + "app/";
	
	public static final String URL_REG = URL_HOST + "reg/";
	public static final String URL_REGQUICK = URL_HOST + "regquick/";
	public static final String URL_REGCODE = URL_HOST + "regcode/";
	public static final String URL_REGCODECHK = URL_HOST + "regcodechk/";
	
	public static final String URL_FINDPWDCODE = URL_HOST + "findpwdcode/";
	public static final String URL_CODECHK = URL_HOST + "codechk/";
	public static final String URL_FINDPWD = URL_HOST + "findpwd/";
	
	public static final String URL_LOGIN = URL_HOST + "login/";
	public static final String URL_UPWD = URL_HOST + "upwd/";
	public static final String URL_UIMG = URL_HOST + "uimg/";
	public static final String URL_UNICK = URL_HOST + "unick/";
	
	public static final String URL_GAMETOKEN = URL_HOST + "gametoken/";
	public static final String URL_USERINFO = URL_HOST + "userinfo/";
	
	
	
	public static final String URL_REAL_NAME = URL_HOST + "face/";
	public static final String URL_REAL_NAME_CHK = URL_HOST + "facechk/";
	public static final String URL_MODIFY_REAL_NAME = URL_HOST + "faceup/";
	public static final String URL_REGISTER = "http://downloads.example/register/";
	public static final String URL_REMEDY = "http://downloads.example/remedy/";
	
	
	/**
	 * Written out in full, but equal to URL_HOST + "bindtel/". It will not follow a change to
	 * URL_HOST unless it is edited too.
	 */
	public static final String URL_BINDTEL ="https://accounts.example/bindtel/";
	

	/**
	 * Key names for request parameters and for result fields.
	 */
	public static final String PARAMS_TIME = "time";
	public static final String PARAMS_PWD = "pwd";
	public static final String PARAMS_NEWPWD = "newpwd";
	public static final String PARAMS_ACC = "acc";
	public static final String PARAMS_TEL = "tel";
	public static final String PARAMS_CODE = "code";
	public static final String PARAMS_UID = "uid";
	public static final String PARAMS_SC = "sc";
	public static final String PARAMS_PL = "pl";
	public static final String PARAMS_OS = "os";
	public static final String PARAMS_TOKEN = "token";
	public static final String PARAMS_IMSI = "imsi";
	public static final String PARAMS_SIGN = "sign";
	public static final String PARAMS_APPID = "appid";
	public static final String PARAMS_NICK = "nick";
	public static final String PARAMS_SDK_VERSION = "sdkv";
	public static final String PARAMS_IMG = "img";
	public static final String PARAMS_SCODE = "scode";
	public static final String PARAMS_IMEI = "imei";
	public static final String RESULT = "result";
	public static final String ADDRESS = "address";

	/**
	 * Null until init runs, so a lookup before init throws a NullPointerException.
	 */
	public static HashMap<Integer, Integer> message_map;

	/**
	 * Must run before message_map is read. It fetches each entry through ResourceUtil by resource
	 * name, so each name string must exactly match an existing resource name.
	 */
	public static void init(Context context) {

		ServerConstants.context = context;
		message_map = new HashMap<Integer, Integer>();
		message_map.put(StateCode.R_NOT_CONNECT, ResourceUtil.getString(ServerConstants.context, "r_not_connect"));
		message_map.put(StateCode.R_APPID_INVALID, ResourceUtil.getString(ServerConstants.context, "r_appid_invalid"));
		message_map.put(StateCode.R_USERID_NOT_EXIST, ResourceUtil.getString(ServerConstants.context, "r_userid_not_exist"));
		message_map.put(StateCode.R_ACC_REPEATED, ResourceUtil.getString(ServerConstants.context, "r_acc_repeard"));
		message_map.put(StateCode.R_ACC_NOT_FIND, ResourceUtil.getString(ServerConstants.context, "r_acc_not_find"));
		message_map.put(StateCode.R_ACC_ERROR, ResourceUtil.getString(ServerConstants.context, "r_acc_error"));
		message_map.put(StateCode.R_ITYPE_ERROR, ResourceUtil.getString(ServerConstants.context, "r_itype_error"));
		message_map.put(StateCode.R_PWD_ERROR, ResourceUtil.getString(ServerConstants.context, "r_pwd_error"));
		message_map.put(StateCode.R_PWD_TYPE_ERROR, ResourceUtil.getString(ServerConstants.context, "r_pwd_type_error"));
		message_map.put(StateCode.R_EXPERIENCE_ERROR, ResourceUtil.getString(ServerConstants.context, "r_experience_error"));
		message_map.put(StateCode.R_TOKEN_ERROR, ResourceUtil.getString(ServerConstants.context, "r_token_error"));
		message_map.put(StateCode.R_CODE_ERROR, ResourceUtil.getString(ServerConstants.context, "r_code_error"));
		message_map.put(StateCode.R_CODE_OVERDUE, ResourceUtil.getString(ServerConstants.context, "r_code_overdue"));
		message_map.put(StateCode.R_NICK_REPEATED, ResourceUtil.getString(ServerConstants.context, "r_nick_repead"));
		message_map.put(StateCode.R_NICK_TYPE_ERROR, ResourceUtil.getString(ServerConstants.context, "r_nick_type_error"));
		// Both the SQL error and the server error use the "r_server_error" name, so codes 400 and
		// 402 map to the same value.
		message_map.put(StateCode.R_SQL_ERROR, ResourceUtil.getString(ServerConstants.context, "r_server_error"));
		message_map.put(StateCode.R_PARAMS_ERROR, ResourceUtil.getString(ServerConstants.context, "r_pamars_error"));
		message_map.put(StateCode.R_SERVER_ERROR, ResourceUtil.getString(ServerConstants.context, "r_server_error"));
		message_map.put(StateCode.R_UNKNOWN_ERROR, ResourceUtil.getString(ServerConstants.context, "r_unknown_error"));
		message_map.put(StateCode.R_PHOTO_ERROR, ResourceUtil.getString(ServerConstants.context, "r_photo_error"));
		message_map.put(StateCode.R_HAS_BIND, ResourceUtil.getString(ServerConstants.context, "r_has_bind_phone"));
		// Codes 108, 109 and 119 get no entry, so lookups for them return null, as they do for
		// success.
		message_map.put(StateCode.R_HAS_REAL_NAME, ResourceUtil.getString(ServerConstants.context, "r_has_real_name"));
	}

}

/*
 * Checks Chinese identity numbers and names. getBirthDay checks for 15 or 18 characters and the
 * digit pattern, then strictly parses the embedded birth date; isIdentityCode and getRealYear rely
 * on it returning non-null. getRealYear reads the same digits to count full years of age;
 * isLegalName accepts only CJK ideographs, optionally split by one middle dot.
 */
package com.dravinex.gamesdk.utils;

import android.text.TextUtils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TextMatch {
	public static final int IDENTITYCODE_NEW = 18;
	public static final int IDENTITYCODE_OLD = 15;
	/**
	 * 15位和18位身份证号码的正则表达式
	 */
	private static final String regIdCard = "(^\\d{15}$)|(\\d{17}(?:\\d|x|X)$)";

	public static boolean isIdentityCode(String string){
		return getBirthDay(string)!=null;
	}

	/**
	 * 根据身份编号获取真实年龄,包括周岁
	 * @param string
	 * @return
	 */
	public static int getRealYear(String string) {
		Date date = getBirthDay(string);
		if (date == null) {
			return 0;
		}
		string = string.trim();

		int iCurrYear;
		int iCurrMonth;
		int iCurrDay;

		int iAge = 0;

		int iYear = 0;
		int iMonth = 0;
		int iDate = 0;
		iCurrYear = Calendar.getInstance().get(Calendar.YEAR);
		iCurrMonth = Calendar.getInstance().get(Calendar.MONTH) + 1;
		iCurrDay = Calendar.getInstance().get(Calendar.DATE);

		if (!TextUtils.isEmpty(string)) {
			String dateBirthday;

			if (string.length() == IDENTITYCODE_NEW) {
				dateBirthday = string.substring(6, 14);
			} else {
				// 15-digit numbers hold a yymmdd date at offset 6 that is taken to be in the
				// 1900s, so 800315 becomes 19800315.
				dateBirthday = "19" + string.substring(6, 12);
			}
			if (!TextUtils.isEmpty(dateBirthday) && dateBirthday.length() == 8) {
				iYear = Integer.valueOf(dateBirthday.substring(0, 4));
				iMonth = Integer.valueOf(dateBirthday.substring(4, 6));
				iDate = Integer.valueOf(dateBirthday.substring(6, 8));
			}
			// Counts full years: born 1990-07-20 and today 2024-07-19 gives 34, then the same
			// month with a later day drops it to 33.
			iAge = iCurrYear - iYear;
			if (iMonth > iCurrMonth) {
				iAge--;
			}

			if (iMonth == iCurrMonth && iDate > iCurrDay) {
				iAge--;
			}
		}

		return iAge;
	}

	/**
	 * 通过身份证号码获取出生日期
	 * 
	 * @param identityCode
	 * @return 出生日期
	 */
	public static Date getBirthDay(String identityCode) {
		if (TextUtils.isEmpty(identityCode)) {
			return null;
		} else {
			identityCode = identityCode.trim().toUpperCase();
			if (identityCode.length() != IDENTITYCODE_OLD && identityCode.length() != IDENTITYCODE_NEW) {
				return null;
			}
			Pattern p = Pattern.compile(regIdCard);
			Matcher matcher = p.matcher(identityCode);
			if (matcher.find()) {
				String birthday;
				if (identityCode.length() == IDENTITYCODE_OLD) {
					birthday = "19" + identityCode.substring(6, 12);
				} else {
					birthday = identityCode.substring(6, 14);
				}
				SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd", Locale.CHINA);
				// Strict parsing rejects impossible dates such as 19990230 instead of rolling them
				// over, so the parse throws and null is returned.
				format.setLenient(false);
				Date date = null;
				try {
					date = format.parse(birthday);
				} catch (Exception e) {

				}
				return date;
			} else {
				return null;
			}

		}
	}

	//判断名字是否合法
	public static boolean isLegalName(String name){
		if(name.contains("·")||name.contains("•")){
			// Exactly one dot must sit between two non-empty ideograph runs, so a leading,
			// trailing or second dot fails.
			if(name.matches("^[\\u4e00-\\u9fa5]+[·•][\\u4e00-\\u9fa5]+$")){
				return true;
			}
		}else {
			if(name.matches("^[\\u4e00-\\u9fa5]+$")){
				return true;
			}
		}
		return false;
	}

}

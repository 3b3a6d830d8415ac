/*
 * Static helpers with no state beyond a compiled phone pattern. The labels from getAgeList are the
 * input getCarYear expects, so the two must change together.
 */
package com.dalritor.dealer.util;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;

public class DealerUtil {
	/**
	 * Compiled once and reused; the anchors make the whole string match, not just a part of it.
	 */
	private static final Pattern MOBILE = Pattern.compile("^1[3-9]\\d{9}$");

	/**
	 * The folder that holds the downloaded data files.
	 */
	public static String getRootPath(Context context) {
		return context.getFilesDir().getAbsolutePath();
	}

	/**
	 * 11 digits starting with a mainland mobile prefix (13x to 19x).
	 */
	public static boolean isValidMobilePhoneNumber(String phone) {
		// null gives false instead of an exception.
		return phone != null && MOBILE.matcher(phone).matches();
	}

	public static void autoCloseKeyboard(Activity activity, View view) {
		InputMethodManager imm = (InputMethodManager) activity
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		// The view is used only for its window token.
		imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
	}

	public static List<String> getAgeList() {
		return Arrays.asList("不限", "1年以内", "1-3年", "3-5年", "5-8年", "8-10年", "10年以上");
	}

	public static List<String> getPriceList() {
		return Arrays.asList("不限", "3万元以内", "3-5万", "5-8万", "8-10万", "10-15万", "15-20万",
				"20-30万", "30-50万", "50万以上");
	}

	public static List<String> getSortList() {
		return Arrays.asList("价格升序", "价格降序", "最新鲜", "里程最少");
	}

	/**
	 * An age label of getAgeList as the range of car ages in years the server takes: "不限" gives
	 * "", "1年以内" "0-1", "3-5年" "3-5", "10年以上" "10-100".
	 */
	public static String getCarYear(String age) {
		// age must not be null, since equals is called on it. Example: "5-8年" ends with 年 and
		// becomes "5-8", while "不限" matches no branch and gives "".
		if (age.equals("1年以内")) {
			return "0-1";
		} else if (age.equals("10年以上")) {
			return "10-100";
		} else if (age.endsWith("年")) {
			return age.substring(0, age.length() - 1);
		}
		return "";
	}

	/**
	 * The current time as a notification shows it, e.g. "14:05".
	 */
	public static String getTimeToNotification() {
		// Locale.CHINA fixes the formatting locale; the time zone is the device default.
		return new SimpleDateFormat("HH:mm", Locale.CHINA).format(new Date());
	}

	/**
	 * Remaining seconds as text, e.g. 93784 gives "剩余1天2小时3分4秒".
	 */
	public static String dateDiff(long seconds, Context context) {
		long day = seconds / 86400;
		// Each unit comes from the remainder below the next larger unit, so for non-negative input
		// hours run 0 to 23 and minutes and seconds 0 to 59.
		long hour = seconds % 86400 / 3600;
		long minute = seconds % 3600 / 60;
		long second = seconds % 60;
		return "剩余" + day + "天" + hour + "小时" + minute + "分" + second + "秒";
	}

	/**
	 * Compares dotted versions part by part as numbers, so "1.10" is newer than "1.9"; a missing
	 * part counts as 0. Negative when a is older than b, 0 when equal, positive when newer.
	 */
	public static int compareVersion(String a, String b) {
		String[] x = a.split("\\."), y = b.split("\\.");
		for (int i = 0; i < Math.max(x.length, y.length); i++) {
			// Example: "1.2" against "1.2.1" compares 0 with 1 in the third part, so the result is
			// negative.
			int d = Long.compare(versionPart(x, i), versionPart(y, i));
			if (d != 0) {
				return d;
			}
		}
		return 0;
	}

	private static long versionPart(String[] parts, int i) {
		// Only the digits before the first non-digit count: "3rc1" gives 3, and "v2" gives 0
		// because it starts with a non-digit. Digits beyond long's range make parseLong throw
		// NumberFormatException.
		String digits = i < parts.length ? parts[i].replaceAll("\\D.*", "") : "";
		return digits.isEmpty() ? 0 : Long.parseLong(digits);
	}
}

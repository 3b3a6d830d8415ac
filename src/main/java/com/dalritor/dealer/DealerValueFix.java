/*
 * Turns raw values into display text by type tag and supplies image loader display options by key
 * for the dhroid adapters. Time tags treat the value as a Unix timestamp in seconds and format it
 * as a date or as a relative "ago" phrase. Image options are built once in a static block and
 * looked up by name.
 */
package com.dalritor.dealer;

import android.annotation.SuppressLint;

import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import net.duohuo.dhroid.adapter.ValueFix;

@SuppressLint("SimpleDateFormat")
public class DealerValueFix implements ValueFix {

	public static DisplayImageOptions bigcarOptions;
	public static DisplayImageOptions brandOptions;
	public static DisplayImageOptions carPicOptions;
	public static DisplayImageOptions optionsDefault = new DisplayImageOptions.Builder()
			.cacheOnDisc().build();
	/**
	 * Lookup table for imageOptions; every non-default entry shows the same drawable for an empty
	 * URI and while loading, and caches in memory and on disc, while the default caches on disc
	 * only.
	 */
	static Map<String, DisplayImageOptions> imageOptions = new HashMap<String, DisplayImageOptions>();
	static {
		imageOptions.put("default", optionsDefault);

		carPicOptions = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.img_default)
				.showStubImage(R.drawable.img_default).cacheInMemory()
				.cacheOnDisc().build();
		imageOptions.put("carpic", carPicOptions);

		brandOptions = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.brandnull)
				.showStubImage(R.drawable.brandnull).cacheInMemory()
				.cacheOnDisc().build();
		imageOptions.put("brandpic", brandOptions);
		

		bigcarOptions = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.img_nocar_big)
				.showStubImage(R.drawable.img_nocar_big).cacheInMemory()
				.cacheOnDisc().build();
		imageOptions.put("bigcarpic", bigcarOptions);

	}

	@Override
	public Object fix(Object value, String type) {
		// A null value stays null for every type.
		if (value == null)
			return null;
		// 转标准时间
		if ("time".equals(type)) {
			// Seconds are scaled to milliseconds; for example 86400 formats as 1970-01-02 in UTC,
			// and the date shown follows the device time zone. A non-numeric value throws
			// NumberFormatException.
			return getStandardTime(Long.parseLong(value.toString()) * 1000,
					"yyyy-MM-dd");
		}
		// 转相对时间
		if ("neartime".equals(type)) {
			return converTime(Long.parseLong(value.toString()));
		}

		// Any other type tag passes the value through unchanged.
		return value;
	}

	public Object imgDef(String type) {
		return null;
	}

	public static String converTime(long timestamp) {
		long currentMillis = System.currentTimeMillis();
		// Gap in whole seconds. Comparisons are strict, so exactly 3600 gives "60分钟前" and exactly
		// 86400 gives "24小时前"; a timestamp in the future gives a negative gap and falls through to
		// "刚刚".
		long timeGap = (currentMillis - timestamp * 1000) / 1000;// 与现在时间相差秒数
		String timeStr = null;
		if (timeGap > 24 * 60 * 60) {// 1天以上
			timeStr = timeGap / (24 * 60 * 60) + "天前";
			return timeStr;
		} else if (timeGap > 60 * 60) {// 1小时-24小时
			timeStr = timeGap / (60 * 60) + "小时前";
			return timeStr;
		} else if (timeGap > 60) {// 1分钟-59分钟
			timeStr = timeGap / 60 + "分钟前";
			return timeStr;
		} else {// 1秒钟-59秒钟
			timeStr = "刚刚";
			return timeStr;
		}
	}

	public static String getStandardTime(long timeStamp, String pattern) {
		SimpleDateFormat sdf = new SimpleDateFormat(pattern);
		Date date = new Date(timeStamp);
		return sdf.format(date);
	}

	public static String delHTMLTag(String htmlStr) {
		if (htmlStr == null || htmlStr.trim().equals("")) {
			return "";
		}
		String regEx_entity = "\\&[a-zA-Z]{1,10};"; // 定义HTML实体的正则表达式

		String regEx_tag = "<[^>]*>"; // 定义HTML标签的正则表达式
		htmlStr = htmlStr.replaceAll(regEx_entity, ""); // 过滤HTML实体

		htmlStr = htmlStr.replaceAll(regEx_tag, ""); // 过滤HTML标签

		// The class removes any leftover '(', '/', '>', ')' or '<' characters. For example
		// "a&amp;b<br/>" becomes "ab", because the entity and the tag go first.
		String reger = "[(/>)<]";// 不去除空格、回车
		htmlStr = htmlStr.replaceAll(reger, "").replace("&nbsp", "");
		return htmlStr;
	}

	@Override
	public DisplayImageOptions imageOptions(String type) {
		// A null type falls back to "default", but an unknown key returns null.
		return type != null ? imageOptions.get(type) : imageOptions
				.get("default");
	}
}

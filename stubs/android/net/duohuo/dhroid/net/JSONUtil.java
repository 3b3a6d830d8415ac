// Replacement for part of the dhroid library: null-safe reads of JSON members.
package net.duohuo.dhroid.net;

import org.json.JSONArray;
import org.json.JSONObject;

public class JSONUtil {

	/** The member as text; "" when the object or the member is missing or null. */
	public static String getString(JSONObject jo, String key) {
		if (jo == null || jo.isNull(key)) {
			return "";
		}
		return jo.optString(key, "");
	}

	/** The member as a number; 0 when missing or not a number. */
	public static Integer getInt(JSONObject jo, String key) {
		return jo == null ? 0 : jo.optInt(key, 0);
	}

	public static Long getLong(JSONObject jo, String key) {
		return jo == null ? 0L : jo.optLong(key, 0L);
	}

	public static Double getDouble(JSONObject jo, String key) {
		return jo == null ? 0d : jo.optDouble(key, 0d);
	}

	/** The member as a boolean; false when missing. */
	public static Boolean getBoolean(JSONObject jo, String key) {
		return jo != null && jo.optBoolean(key, false);
	}

	/** The member object; null when missing. */
	public static JSONObject getJSONObject(JSONObject jo, String key) {
		return jo == null ? null : jo.optJSONObject(key);
	}

	/** The member array; null when missing. */
	public static JSONArray getJSONArray(JSONObject jo, String key) {
		return jo == null ? null : jo.optJSONArray(key);
	}
}

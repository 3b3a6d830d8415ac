// Plain stand-in for the push service's message (com.umeng.message.entity): no registry serves it.
// Reads title, text and the string map "extra" from a push body.
package com.umeng.message.entity;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

public class UMessage {

	public String title;
	public String text;
	public Map<String, String> extra = new HashMap<String, String>();

	public UMessage(JSONObject json) {
		title = json.optString("title");
		text = json.optString("text");
		JSONObject ex = json.optJSONObject("extra");
		if (ex != null) {
			Iterator<String> keys = ex.keys();
			while (keys.hasNext()) {
				String key = keys.next();
				extra.put(key, ex.optString(key));
			}
		}
	}
}

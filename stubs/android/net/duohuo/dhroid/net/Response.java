// Replacement for part of the dhroid library: one answer of the server as DhNet hands it on.
package net.duohuo.dhroid.net;

import net.duohuo.dhroid.Const;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

public class Response {
	/** The body's "msg", or the reason a request failed. */
	public String msg = "";
	/** Extra facts about the request; an upload puts "proccess" here once the file is sent. */
	public Map<String, Object> bundle = new HashMap<String, Object>();

	private final String body;
	private JSONObject json;

	Response(String body) {
		this.body = body == null ? "" : body;
		try {
			json = new JSONObject(this.body);
			msg = JSONUtil.getString(json, "msg");
		} catch (JSONException e) {
			json = null;
		}
	}

	/** The whole body as JSON; null when it is not a JSON object. */
	public JSONObject jSON() {
		return json;
	}

	/** True when body[Const.response_success] equals Const.response_result_status. */
	public boolean isSuccess() {
		return json != null
				&& Const.response_result_status.equals(JSONUtil.getString(json, Const.response_success));
	}

	public JSONObject jSONFrom(String key) {
		return JSONUtil.getJSONObject(json, key);
	}

	public JSONArray jSONArrayFrom(String key) {
		return JSONUtil.getJSONArray(json, key);
	}

	@Override
	public String toString() {
		return body;
	}
}

// Plain stand-in for the feedback service's agent (com.umeng.fb): no registry serves it. The user
// info and the conversation are kept on the device (SharedPreferences "umeng_feedback").
package com.umeng.fb;

import android.content.Context;
import android.content.SharedPreferences;

import com.umeng.fb.model.Conversation;
import com.umeng.fb.model.UserInfo;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class FeedbackAgent {

	private final Context mContext;
	private final SharedPreferences mPrefs;
	private Conversation mConversation;

	public FeedbackAgent(Context context) {
		mContext = context;
		mPrefs = context.getSharedPreferences("umeng_feedback", Context.MODE_PRIVATE);
	}

	public void openAudioFeedback() {
		mPrefs.edit().putBoolean("audio", true).commit();
	}

	public void openFeedbackPush() {
		mPrefs.edit().putBoolean("push", true).commit();
	}

	/** The stored user info, or null when none was set. */
	public UserInfo getUserInfo() {
		String s = mPrefs.getString("user_info", null);
		if (s == null) {
			return null;
		}
		UserInfo info = new UserInfo();
		try {
			JSONObject o = new JSONObject(s);
			Map<String, String> contact = new HashMap<String, String>();
			Iterator<String> keys = o.keys();
			while (keys.hasNext()) {
				String key = keys.next();
				contact.put(key, o.optString(key));
			}
			info.setContact(contact);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return info;
	}

	public void setUserInfo(UserInfo info) {
		Map<String, String> contact = info.getContact();
		JSONObject o = contact == null ? new JSONObject() : new JSONObject(contact);
		mPrefs.edit().putString("user_info", o.toString()).putBoolean("user_info_updated", false).commit();
	}

	/** Marks the stored user info as sent; there is no feedback server to send it to. */
	public boolean updateUserInfo() {
		return mPrefs.edit().putBoolean("user_info_updated", true).commit();
	}

	public Conversation getDefaultConversation() {
		if (mConversation == null) {
			mConversation = new Conversation(mContext);
		}
		return mConversation;
	}
}

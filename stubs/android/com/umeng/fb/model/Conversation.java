// Plain stand-in for the feedback service's conversation (com.umeng.fb.model): no registry serves
// it. The user's replies are kept on the device (SharedPreferences "umeng_feedback", key
// "conversation", a JSON array), so every FeedbackAgent sees them. There is no feedback server:
// sync marks the unsent replies sent and receives no developer replies.
package com.umeng.fb.model;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import com.umeng.fb.SyncListener;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Conversation {

	private static final String KEY = "conversation";
	private final SharedPreferences mPrefs;

	public Conversation(Context context) {
		mPrefs = context.getSharedPreferences("umeng_feedback", Context.MODE_PRIVATE);
	}

	public List<Reply> getReplyList() {
		List<Reply> list = new ArrayList<Reply>();
		try {
			JSONArray array = new JSONArray(mPrefs.getString(KEY, "[]"));
			for (int i = 0; i < array.length(); i++) {
				JSONObject o = array.getJSONObject(i);
				Reply reply = new Reply(o.optString("content"), o.optString("reply_id"), o.optString("type"), o.optLong("created_at"));
				reply.sent = o.optBoolean("sent");
				list.add(reply);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return list;
	}

	public synchronized void addUserReply(String content) {
		List<Reply> list = getReplyList();
		list.add(new Reply(content, UUID.randomUUID().toString(), Reply.TYPE_USER_REPLY, System.currentTimeMillis()));
		save(list);
	}

	/**
	 * Marks the unsent replies sent and hands them to onSendUserReply, then calls onReceiveDevReply
	 * with no replies, both on the main thread.
	 */
	public void sync(final SyncListener listener) {
		final List<Reply> unsent = new ArrayList<Reply>();
		synchronized (this) {
			List<Reply> list = getReplyList();
			for (Reply reply : list) {
				if (!reply.sent) {
					reply.sent = true;
					unsent.add(reply);
				}
			}
			save(list);
		}
		if (listener == null) {
			return;
		}
		Runnable deliver = new Runnable() {

			@Override
			public void run() {
				listener.onSendUserReply(unsent);
				listener.onReceiveDevReply(new ArrayList<Reply>());
			}
		};
		if (Looper.myLooper() == Looper.getMainLooper()) {
			deliver.run();
		} else {
			new Handler(Looper.getMainLooper()).post(deliver);
		}
	}

	private void save(List<Reply> list) {
		JSONArray array = new JSONArray();
		try {
			for (Reply reply : list) {
				JSONObject o = new JSONObject();
				o.put("content", reply.content);
				o.put("reply_id", reply.reply_id);
				o.put("type", reply.type);
				o.put("created_at", reply.created_at);
				o.put("sent", reply.sent);
				array.put(o);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		mPrefs.edit().putString(KEY, array.toString()).commit();
	}
}

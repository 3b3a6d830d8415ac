// Plain stand-in for the feedback service's reply (com.umeng.fb.model): no registry serves it.
package com.umeng.fb.model;

public class Reply {

	public static final String TYPE_USER_REPLY = "user_reply";

	public String content;
	public String reply_id;
	public String type;
	public long created_at;
	boolean sent;

	public Reply(String content, String replyId, String type, long createdAt) {
		this.content = content;
		this.reply_id = replyId;
		this.type = type;
		this.created_at = createdAt;
	}
}

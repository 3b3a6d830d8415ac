// Plain stand-in for the feedback service's sync callback (com.umeng.fb): no registry serves it.
package com.umeng.fb;

import com.umeng.fb.model.Reply;

import java.util.List;

public interface SyncListener {

	/** The user's replies that this sync sent. */
	void onSendUserReply(List<Reply> replyList);

	/** The developer's replies that this sync received. */
	void onReceiveDevReply(List<Reply> replyList);
}

// Plain stand-in for the feedback service's push switch (com.umeng.fb.push): no registry serves
// it. Keeps the flag init was given.
package com.umeng.fb.push;

import android.content.Context;

public class FeedbackPush {

	private static FeedbackPush instance;
	private boolean mEnabled;

	private FeedbackPush() {
	}

	public static synchronized FeedbackPush getInstance(Context context) {
		if (instance == null) {
			instance = new FeedbackPush();
		}
		return instance;
	}

	public void init(boolean enabled) {
		mEnabled = enabled;
	}
}

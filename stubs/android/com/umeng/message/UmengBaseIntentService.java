// Plain stand-in for the push service's base intent service (com.umeng.message): no registry
// serves it. It hands each intent it receives to onMessage.
package com.umeng.message;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

public class UmengBaseIntentService extends IntentService {

	public UmengBaseIntentService() {
		super("UmengBaseIntentService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		onMessage(this, intent);
	}

	/** Called with each intent the service receives; a no-op here. */
	protected void onMessage(Context context, Intent intent) {
	}
}

// Replacement for part of the dhroid library: what a DhNet request does with its answer.
package net.duohuo.dhroid.net;

import android.content.Context;

import net.duohuo.dhroid.dialog.IDialog;
import net.duohuo.dhroid.ioc.IocContainer;

public abstract class NetTask {
	final Context context;

	public NetTask(Context context) {
		this.context = context;
	}

	/** Runs on the main thread with every answer of the server. */
	public abstract void doInUI(Response response, Integer transfered);

	/** Runs on the main thread when the request got no answer; shows the reason. */
	public void onErray(Response response) {
		IDialog dialoger = IocContainer.getShare().get(IDialog.class);
		if (dialoger != null) {
			dialoger.showToastShort(context, response.msg);
		}
	}
}

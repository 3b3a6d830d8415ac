// Replacement for part of the dhroid library: told by DhNet of each answer before its task.
package net.duohuo.dhroid.net;

import android.content.Context;

public interface GlobalCodeHandler {
	void handle(Context context, Response response);
}

// Plain stand-in for the push service's agent (com.umeng.message): no registry serves it. Keeps
// the debug mode, the enabled state, the intent-service class and the aliases.
package com.umeng.message;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class PushAgent {

	private static PushAgent instance;
	private boolean mDebugMode;
	private boolean mEnabled;
	private Class<?> mIntentServiceClass;
	private final Map<String, String> mAliases = new HashMap<String, String>();

	private PushAgent() {
	}

	public static synchronized PushAgent getInstance(Context context) {
		if (instance == null) {
			instance = new PushAgent();
		}
		return instance;
	}

	public void setDebugMode(boolean debugMode) {
		mDebugMode = debugMode;
	}

	/**
	 * This stub only sets a flag that nothing reads, unlike Umeng's PushAgent, whose enable
	 * registers the device with the push service.
	 */
	public void enable() {
		mEnabled = true;
	}

	public void setPushIntentServiceClass(Class<?> clazz) {
		mIntentServiceClass = clazz;
	}

	/** Records the alias under its type; true once recorded. */
	public synchronized boolean addAlias(String alias, String type) {
		// Umeng's PushAgent binds the alias on the push server, but this stub only keeps it in
		// memory, so a later alias of the same type replaces the earlier one and the call always
		// returns true.
		mAliases.put(type, alias);
		return true;
	}
}

// Replacement for part of the dhroid library: parameters DhNet sends with every request.
package net.duohuo.dhroid.net;

import java.util.LinkedHashMap;
import java.util.Map;

public class GlobalParams {
	private final Map<String, String> params = new LinkedHashMap<String, String>();

	public synchronized void setGlobalParam(String key, String value) {
		params.put(key, value);
	}

	synchronized Map<String, String> getParams() {
		return new LinkedHashMap<String, String>(params);
	}
}

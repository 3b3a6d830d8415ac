// Replacement for part of the dhroid library: binds one member of a list row to a view, with an optional rewrite.
package net.duohuo.dhroid.adapter;

import android.view.View;

public class FieldMap {
	private String key;
	private int refId;
	private String type;

	public FieldMap(String key, int refId) {
		this(key, refId, null);
	}

	public FieldMap(String key, int refId, String type) {
		this.key = key;
		this.refId = refId;
		this.type = type;
	}

	String getKey() {
		return key;
	}

	int getRefId() {
		return refId;
	}

	String getType() {
		return type;
	}

	/**
	 * Called for each bound row: o is the row's value under the key, jo the whole row. The returned
	 * value is what the view shows; itemV is the row's view.
	 */
	public Object fix(View itemV, Integer position, Object o, Object jo) {
		return o;
	}
}

// Replacement for part of the dhroid library: the bound value converter (texts by type, image options).
package net.duohuo.dhroid.adapter;

import com.nostra13.universalimageloader.core.DisplayImageOptions;

public interface ValueFix {
	Object fix(Object value, String type);

	DisplayImageOptions imageOptions(String type);
}

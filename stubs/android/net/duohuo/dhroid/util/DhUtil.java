// Replacement for part of the dhroid library: screen unit conversion.
package net.duohuo.dhroid.util;

import android.content.Context;

public class DhUtil {

	public static int dip2px(Context context, float dip) {
		float density = context.getResources().getDisplayMetrics().density;
		return (int) (dip * density + 0.5f);
	}
}

// Replacement for part of the dhroid library: shows values in views (texts through the bound ValueFix, images through Universal Image Loader).
package net.duohuo.dhroid.util;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import net.duohuo.dhroid.adapter.ValueFix;
import net.duohuo.dhroid.ioc.IocContainer;

public class ViewUtil {

	public static void bindView(View view, Object value) {
		bindView(view, value, null);
	}

	/**
	 * An ImageView loads value as an image url with the ValueFix's options for type; a TextView
	 * shows value, converted by the ValueFix when a type is given ("" for null).
	 */
	public static void bindView(View view, Object value, String type) {
		if (view == null) {
			return;
		}
		if (view instanceof ImageView) {
			bindNetImage((ImageView) view, value == null ? null : value.toString(), type);
			return;
		}
		if (view instanceof TextView) {
			ValueFix fix = valueFix();
			if (type != null && fix != null) {
				value = fix.fix(value, type);
			}
			((TextView) view).setText(value == null ? "" : value.toString());
		}
	}

	/** Shows def in place of a null or empty value. */
	public static void bindViewOrDefault(View view, Object value, Object def) {
		if (value == null || TextUtils.isEmpty(value.toString())) {
			value = def;
		}
		bindView(view, value);
	}

	public static void bindNetImage(ImageView view, String url, String type) {
		if (view == null) {
			return;
		}
		ValueFix fix = valueFix();
		ImageLoader.getInstance().displayImage(url, view,
				fix == null ? null : fix.imageOptions(type));
	}

	private static ValueFix valueFix() {
		return (ValueFix) IocContainer.getShare().get(ValueFix.class);
	}
}

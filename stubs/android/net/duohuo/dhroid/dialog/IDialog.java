// Replacement for part of the dhroid library: the dialog service the app binds (toasts, progress).
package net.duohuo.dhroid.dialog;

import android.app.Dialog;
import android.content.Context;

public interface IDialog {
	void showToastShort(Context context, String msg);

	Dialog showProgressDialog(Context context, String msg);
}

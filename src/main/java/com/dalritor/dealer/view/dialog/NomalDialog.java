/*
 * Gives dhroid's IDialog a short toast for messages and a LoadingDialog for progress. The caller
 * gets the progress dialog back and must dismiss it.
 */
package com.dalritor.dealer.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.widget.Toast;

import net.duohuo.dhroid.dialog.IDialog;

/**
 * The app's IDialog: short toasts and the LoadingDialog as progress dialog.
 */
public class NomalDialog implements IDialog {

	@Override
	public void showToastShort(Context context, String msg) {
		// LENGTH_SHORT is used whatever the length of the message.
		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
	}

	/**
	 * Shows and returns a LoadingDialog with msg.
	 */
	@Override
	public Dialog showProgressDialog(Context context, String msg) {
		LoadingDialog dialog = new LoadingDialog(context);
		dialog.setContent(msg);
		dialog.show();
		return dialog;
	}
}

// Plain stand-in for the push service's click tracker (com.umeng.message): no registry serves it.
// Records each clicked message on the device (SharedPreferences "umeng_push": the click count and
// the last clicked title).
package com.umeng.message;

import android.content.Context;
import android.content.SharedPreferences;

import com.umeng.message.entity.UMessage;

public class UTrack {

	private static UTrack instance;
	private Context mContext;

	private UTrack(Context context) {
		mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
	}

	public static synchronized UTrack getInstance(Context context) {
		if (instance == null) {
			instance = new UTrack(context);
		}
		return instance;
	}

	/**
	 * Umeng's UTrack reports the click to the push service, but this stub only counts it in local
	 * preferences.
	 */
	public void trackMsgClick(UMessage msg, boolean opened) {
		SharedPreferences sp = mContext.getSharedPreferences("umeng_push", Context.MODE_PRIVATE);
		sp.edit().putInt("clicks", sp.getInt("clicks", 0) + 1).putString("last_click", msg.title).commit();
	}
}

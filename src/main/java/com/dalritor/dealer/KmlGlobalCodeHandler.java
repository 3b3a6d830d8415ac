/*
 * Runs on every answer the net layer passes it, and leaves alone anything except a JSON body whose
 * "code" is "not_login". On that code it turns off both login flags, in DealerApplication and in
 * User, before LoginActivity opens.
 */
package com.dalritor.dealer;

import android.content.Context;
import android.content.Intent;

import com.dalritor.dealer.activity.my.LoginActivity;
import com.dalritor.dealer.bean.User;

import net.duohuo.dhroid.net.GlobalCodeHandler;
import net.duohuo.dhroid.net.Response;

import org.json.JSONObject;

/**
 * Told of every answer. An answer with the code "not_login" means the server has no session for
 * this user: the user is marked logged out and LoginActivity opens.
 */
public class KmlGlobalCodeHandler implements GlobalCodeHandler {

	@Override
	public void handle(Context context, Response response) {
		JSONObject jo = response.jSON();
		// optString gives "" for a missing "code", so a JSON body without one is ignored, and so
		// is an answer whose jSON() is null.
		if (jo == null || !"not_login".equals(jo.optString("code"))) {
			return;
		}
		DealerApplication.getInstance().setisLogin(false);
		User.getInstance().setIslogin(false);
		// The activity is started from the application context, not the one passed in. Starting an
		// activity outside an Activity context needs FLAG_ACTIVITY_NEW_TASK.
		Context appContext = DealerApplication.getInstance().getApplicationContext();
		Intent intent = new Intent(appContext, LoginActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		appContext.startActivity(intent);
	}
}

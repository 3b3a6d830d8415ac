/*
 * Sends one POST that logs a named activity and a parameter string together with the device code,
 * the platform "android", the app version, the stored user phone and the user id.
 */
package com.dalritor.dealer.util;

import android.content.Context;

import com.dalritor.dealer.DealerApplication;
import com.dalritor.dealer.bean.User;
import com.dalritor.dealer.data.UserManager;

import net.duohuo.dhroid.net.DhNet;

public class StepRecord {

    public static void recordStep(Context context, String actvity, String parms) {
        DhNet net = new DhNet("https://api7.usedcars.example/mobile/api/access-operation/add/");
        net.addParam("device_code", DealerApplication.getInstance().getDeviceCode());
        net.addParam("device", "android");
        net.addParam("version", DealerApplication.getInstance().getVersion());
        UserManager mUserManager = new UserManager(context);
        net.addParam("phone", mUserManager.LoadUserInfo().getPhone());
        net.addParam("parameter", parms);
        net.addParam("activity", actvity);
        net.addParam("user_id", User.getInstance().getUserId());
        // The null argument means no handler is supplied here for the reply.
        net.doPost(null);
    }
}

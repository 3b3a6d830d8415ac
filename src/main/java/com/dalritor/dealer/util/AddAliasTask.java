/*
 * Registers a user alias with the push agent on a background thread. doInBackground returns the
 * agent's result, or false if the call throws, and onPostExecute ignores the result.
 */
package com.dalritor.dealer.util;

import android.os.AsyncTask;

import com.dalritor.dealer.DealerApplication;
import com.umeng.message.PushAgent;

public class AddAliasTask extends AsyncTask<Void, Void, Boolean> {

    String alias;
    String aliasType;

    public AddAliasTask(String alias, String aliasType) {
        this.alias = alias;
        this.aliasType = aliasType;
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        try {
            PushAgent pushAgent = PushAgent.getInstance(DealerApplication.getInstance());
            return pushAgent.addAlias(alias, aliasType);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    @Override
    protected void onPostExecute(Boolean result) {

    }


}

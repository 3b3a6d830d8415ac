/*
 * Handles dealer login and logout against the API endpoints and keeps the last credentials in
 * preferences. login posts the account and password. On success it records the user id and the
 * login flag on the shared User singleton, saves a new UserManager holding those credentials and
 * passes it to the callback. On a successful Logout it clears the flag and rewrites the saved
 * record with the same phone and an empty password.
 */
package com.dalritor.dealer.data;

import android.content.Context;
import android.util.Log;

import com.dalritor.dealer.DealerApplication;
import com.dalritor.dealer.api.API;
import com.dalritor.dealer.bean.User;
import com.dalritor.dealer.util.PreferenceUtils;

import net.duohuo.dhroid.net.DhNet;
import net.duohuo.dhroid.net.JSONUtil;
import net.duohuo.dhroid.net.NetTask;
import net.duohuo.dhroid.net.Response;

import org.json.JSONObject;

public class UserManager {

	public interface OnLoginResponse {
		public void onLoginSuccess(UserManager userManager);

		public void onLoginError(String msg);
	}

	public interface OnLogoutResponse {
		public void onLogoutSuccess();

		public void onLogoutError(String msg);
	}

	private String phone;

	private String password;

	private Context mContext;
	private PreferenceUtils mPreferenceUtils;

	public UserManager(Context context) {
		mContext = context;
		mPreferenceUtils = new PreferenceUtils(mContext);
	}

	/**
	 * Leaves mContext and mPreferenceUtils null; call initUserManager before SaveUserInfo,
	 * LoadUserInfo or Logout, which use them.
	 */
	public UserManager() {
	}

	public UserManager(Context context, String phone, String password) {
		this.mContext = context;
		this.phone = phone;
		this.password = password;
		this.mPreferenceUtils = new PreferenceUtils(context);
	}

	/**
	 * 初始化用户对象
	 */
	public void initUserManager(Context context) {
		this.mContext = context;
		this.mPreferenceUtils = new PreferenceUtils(mContext);
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}


	/**
	 * 保存用户信息
	 */
	public void SaveUserInfo(UserManager userManager) {
		// Persists the argument rather than this instance, which only provides the preference
		// helper.
		mPreferenceUtils.saveObject(userManager);
	}

	public UserManager LoadUserInfo() {
		return mPreferenceUtils.loadObject(UserManager.class);
	}

	/* 登陆 */
	public void login(final String account, final String password,
			final OnLoginResponse onLoginResponse) {
		Log.d("msg", "login");
		DhNet net = new DhNet(API.login);
		net.addParam("account", account);
		net.addParam("password", password);
		// The task uses the application context, not mContext, so login works even on an instance
		// built without one.
		net.doPost(new NetTask(DealerApplication.getInstance().getApplicationContext()) {
			@Override
			public void doInUI(Response response, Integer transfer) {
				if (response.isSuccess()) {
					JSONObject jo = response.jSON();
					User user = User.getInstance();
					user.setUserId(JSONUtil.getString(jo, "user_id"));
					user.setIslogin(true);
					// The credentials come from the call's arguments; the phone and password
					// fields of this instance are left unchanged.
					UserManager newUsermanager = new UserManager(DealerApplication.getInstance().getApplicationContext(), account, password);
					newUsermanager.SaveUserInfo(newUsermanager);
					onLoginResponse.onLoginSuccess(newUsermanager);
				} else {
					User.getInstance().setIslogin(false);
					onLoginResponse.onLoginError(response.msg);
				}
			}
			@Override
			public void onErray(Response response) {
				super.onErray(response);
				User.getInstance().setIslogin(false);
				onLoginResponse.onLoginError(response.msg);
			}
		});
	}

	/* 登出 */
	public void Logout(final OnLogoutResponse onLogoutResponse) {
		DhNet net = new DhNet(API.loginOut);
		net.setUrl(API.loginOut);
		
		// Runs with mContext, so this instance must have been given a context.
		net.doGetInDialog(new NetTask(mContext){

			@Override
			public void doInUI(Response response, Integer transfer) {
				if (response.isSuccess()) {
					// The callback runs before the login flag is cleared and the saved record is
					// rewritten, so code in it still sees the previous state.
					onLogoutResponse.onLogoutSuccess();
					User.getInstance().setIslogin(false);
					UserManager mUserManager = new UserManager(DealerApplication.getInstance());
					mUserManager = mUserManager.LoadUserInfo();
					UserManager newUsermanager = new UserManager(DealerApplication.getInstance(), mUserManager.getPhone(), "");
					newUsermanager.SaveUserInfo(newUsermanager);
				} else {
					onLogoutResponse.onLogoutError(response.msg);
				}
			}
			
		});
	}
}

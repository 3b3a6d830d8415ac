/*
 * Decides where the app starts: after a fixed 3-second delay it opens MainActivity when the
 * application is already logged in or when a stored phone and password log in successfully, and
 * LoginActivity otherwise. The login flag on DealerApplication is set to match the outcome.
 */
package com.dalritor.dealer.activity.main;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.widget.ImageView;

import com.dalritor.dealer.DealerApplication;
import com.dalritor.dealer.R;
import com.dalritor.dealer.activity.DealerBaseActivity;
import com.dalritor.dealer.activity.my.LoginActivity;
import com.dalritor.dealer.data.UserManager;

public class SplashActivity extends DealerBaseActivity {

	private SplashActivity mySelf = this;
	
	private ImageView mSplashImg;
	
	private final Handler mHandler = new Handler();
	
	private UserManager mUserManager = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_splash_screen);
	}

	/**
	 * Both loaders post to the same Handler, so onDestroy can drop a pending jump. The delayed
	 * runnable finishes this screen so that Back does not return to it.
	 */
	public void loadHome() {
		mHandler.postDelayed(new Runnable() {

			@Override
			public void run() {
				startActivity(new Intent(SplashActivity.this,
						MainActivity.class));
				mySelf.finish();
			}
		}, 3000);

	}

	public void loadLogin() {
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				startActivity(new Intent(SplashActivity.this,
						LoginActivity.class));
				mySelf.finish();
			}
		}, 3000);

	}

	@Override
	public void initView() {
		Log.d("msg", "5555nn");
		if (DealerApplication.getInstance().getIsLogin()) {
			loadHome();
		} else {
			mUserManager = new UserManager(self);
			// The loaded instance replaces the first one. Its stored phone serves as the login
			// name below.
			mUserManager=mUserManager.LoadUserInfo();
			final String username = mUserManager.getPhone();
			final String password = mUserManager.getPassword();
			if (!TextUtils.isEmpty(username)
					&& !TextUtils.isEmpty(password)) {
				mUserManager.login(username, password,
						new UserManager.OnLoginResponse() {

							@Override
							public void onLoginSuccess(UserManager u) {
								// loadHome only schedules the jump, so the flag set on the next
								// lines is already true when MainActivity opens three seconds
								// later.
								loadHome();
								Log.d("msg", "11111111112");
								DealerApplication.getInstance().setisLogin(true);
							}

							@Override
							public void onLoginError(String msg) {
								Log.d("msg", "2222222222223");
								loadLogin();
								DealerApplication.getInstance().setisLogin(false);
							}

						});
			} else {
				// A missing phone or password skips the network login and goes straight to the
				// login screen.
				loadLogin();
				DealerApplication.getInstance().setisLogin(false);
			}
		}
	}

	@Override
	protected void onDestroy() {
		// A user who left during the delay is not sent on to the next screen.
		mHandler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

}

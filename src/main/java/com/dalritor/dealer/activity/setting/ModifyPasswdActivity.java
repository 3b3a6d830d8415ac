/*
 * Changes the logged-in user's password. On submit it requires all three fields to be filled, the
 * old password to equal the one stored by UserManager, and the two new entries to match. It then
 * posts the old and new passwords to the modify-password endpoint. On success the new password is
 * saved back to the stored user info and the login screen is started, while this screen stays on
 * the back stack.
 */
package com.dalritor.dealer.activity.setting;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.dalritor.dealer.R;
import com.dalritor.dealer.activity.DealerBaseActivity;
import com.dalritor.dealer.activity.my.LoginActivity;
import com.dalritor.dealer.data.UserManager;

import net.duohuo.dhroid.net.DhNet;
import net.duohuo.dhroid.net.NetTask;
import net.duohuo.dhroid.net.Response;

public class ModifyPasswdActivity extends DealerBaseActivity{

	private Button mSubmitBtn;
	private EditText mOldPasswdText;
	private EditText mNewPasswdText;
	private EditText mConfirmPasswdText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_modifypasswd);
	}

	@Override
	public void initView() {

		setTitle("修改密码");
		mOldPasswdText = (EditText) findViewById(R.id.tv_old_passwd);
		mNewPasswdText = (EditText) findViewById(R.id.tv_new_passwd);
		mConfirmPasswdText = (EditText) findViewById(R.id.tv_confirm_passwd);
		mSubmitBtn = (Button) findViewById(R.id.btn_submit);

		mSubmitBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// Unlike the reset flow, there is no length rule here; the checks are only
				// non-empty, old password equal to the stored one, then new password equal to the
				// confirmation.
				if (!mOldPasswdText.getText().toString().equals("") &&
						!mNewPasswdText.getText().toString().equals("") &&
						!mConfirmPasswdText.getText().toString().equals("")) {

					UserManager um = new UserManager(self);
					// The old password is compared with the locally stored one, so a wrong entry
					// is rejected without a network call.
					if (!um.LoadUserInfo().getPassword().equals(mOldPasswdText.getText().toString())) {

						showToast("老密码输入错误");
					} else if (!mNewPasswdText.getText().toString().equals(mConfirmPasswdText.getText().toString())) {

						showToast("新密码两次输入不一致！");
					} else {
						modifyPasswd(mOldPasswdText.getText().toString(), mNewPasswdText.getText().toString());
					}

				} else {

					showToast("输入不能为空");
				}
			}
		});
	}

	private void modifyPasswd(String oldPsw, final String newPsw) {

		DhNet dhNet = new DhNet();
		dhNet.setUrl("https://api7.usedcar-market.example/mobile/dealer/modify-password/");
		dhNet.addParam("old_password", oldPsw);
		dhNet.addParam("new_password1", newPsw);
		dhNet.addParam("new_password2", newPsw);
		dhNet.doPostInDialog("修改中...", new NetTask(self) {
			@Override
			public void doInUI(Response response, Integer transfer) {

				if (response.isSuccess()) {

					Log.e("ModifyPasswdActivity", response.jSON().toString());

					// The stored user info is reloaded and updated in place, so the next
					// old-password check compares against the new password.
					UserManager um = new UserManager(self).LoadUserInfo();
					um.initUserManager(self);
					um.setPassword(newPsw);
					um.SaveUserInfo(um);

					showToast("修改成功");
					// LoginActivity is started without finish(), so back from the login screen
					// returns to this form.
					Intent it = new Intent(self, LoginActivity.class);
					startActivity(it);
				} else {

					showToast("修改失败");
				}
			}
		});
	}
}

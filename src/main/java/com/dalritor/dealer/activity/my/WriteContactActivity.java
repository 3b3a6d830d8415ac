/*
 * Collects a contact name and a gender choice and shows the logged-in user's phone from
 * UserManager. The name is prefilled from the "name" SharedPreferences file and saved back there
 * on a valid submit, which then returns RESULT_OK. The back button returns RESULT_CANCELED.
 * Neither result Intent carries the name or the phone, so a caller has to read the stored name
 * from the preferences.
 */
package com.dalritor.dealer.activity.my;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.dalritor.dealer.R;
import com.dalritor.dealer.activity.DealerBaseActivity;
import com.dalritor.dealer.data.UserManager;
import com.dalritor.dealer.view.SexCheckBox;

public class WriteContactActivity extends DealerBaseActivity implements View.OnClickListener {
	SexCheckBox check;
	EditText nameE;
	TextView telE;
	Button submitB;
	String gender;
	int type = 0;
	private UserManager mUserManager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_write_contact);
	}

	@Override
	public void initView() {
		Button btn_back = (Button) findViewById(R.id.back);
		btn_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setResult(RESULT_CANCELED, new Intent());
				finish();
			}
		});

		setTitle("联系人信息");
		mUserManager = new UserManager(self);
		// The phone is shown only when it is non-empty; otherwise the tel view keeps the text from
		// the layout.
		mUserManager=mUserManager.LoadUserInfo();

		submitB = (Button) findViewById(R.id.submit);
		submitB.setOnClickListener(this);
		check = (SexCheckBox) findViewById(R.id.check);
		nameE = (EditText) findViewById(R.id.name);
		telE = (TextView) findViewById(R.id.tel);
		// Checked maps to "先生" in onClick, so that is the default gender.
		check.setChecked(true);
		if(!mUserManager.getPhone().equals("")){
			telE.setText(mUserManager.getPhone());

		}
		SharedPreferences sharedPreferences = getSharedPreferences("name", Context.MODE_PRIVATE);
		nameE.setText(sharedPreferences.getString("name", ""));





	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {

		case R.id.submit:

			// An empty name is rejected first and then names over 10 characters, so an
			// 11-character name shows a toast and the screen stays open.
			if (TextUtils.isEmpty(nameE.getText().toString())) {

				Toast.makeText(getApplicationContext(), "请填写联系人!", Toast.LENGTH_SHORT).show();

				return;
			}
			if (nameE.getText().toString().length() > 10) {
				Toast.makeText(getApplicationContext(), "联系人过长,请重新输入!", Toast.LENGTH_SHORT).show();
				return;
			}
			if (check.isChecked()) {

				gender = "先生";
			} else {
				gender = "女士";
			}
			// commit writes synchronously before finish, so a caller that reads the "name"
			// preference after receiving RESULT_OK sees the new value.
			getSharedPreferences("name", Context.MODE_PRIVATE).edit().putString("name", nameE.getText().toString()).commit();
			setResult(RESULT_OK, new Intent());
			finish();

			break;

		}
	}

}

/*
 * Sets a new password as the last step of a reset: the launching Intent must carry the "phone" and
 * "captcha" extras, and the submit click checks the two typed passwords before posting them with
 * those extras to the reset-password endpoint. On success the new password is put into that same
 * Intent under "pswd" and returned as RESULT_OK before the screen finishes, so the caller reads it
 * in its result handler. On failure the server's message is shown and the screen stays open.
 */
package com.dalritor.dealer.activity.my;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.dalritor.dealer.R;
import com.dalritor.dealer.activity.DealerBaseActivity;
import com.dalritor.dealer.data.UserManager;

import net.duohuo.dhroid.net.DhNet;
import net.duohuo.dhroid.net.NetTask;
import net.duohuo.dhroid.net.Response;

public class PwdNextActivity extends DealerBaseActivity {

    private Button mSubmitButton = null;

    private EditText mPassword1EditText = null;
    private EditText mPassword2EditText = null;


    private UserManager mUserManager = null;

    private String phone = null;
    private String captcha = null;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pwdnext);


    }


    @Override
    public void initView() {
        setTitle("设置新密码");

        mSubmitButton = (Button) findViewById(R.id.okButton);
        mPassword1EditText = (EditText) findViewById(R.id.password1EditText);
        mPassword2EditText = (EditText) findViewById(R.id.password2EditText);

        mUserManager = new UserManager(this);
        // getExtras returns null when the Intent carries no extras, so this screen must be
        // launched with the phone and captcha set.
        Bundle bundle = getIntent().getExtras();
        phone = bundle.getString("phone");
        captcha = bundle.getString("captcha");


        mSubmitButton.setOnClickListener(new View.OnClickListener() { //完成按钮
            @Override
            public void onClick(View v) {

                String strPassword1 = mPassword1EditText.getText().toString();
                String strPassword2 = mPassword2EditText.getText().toString();

                // Checks run in order (empty, then length, then match), so "abc" typed twice fails
                // on length (3 < 6) and both fields are cleared. Only the first field's length is
                // checked, because the match check then forces the second to be the same.
                if (mPassword1EditText.getText() == null || strPassword1.isEmpty()
                        || strPassword1 == null || strPassword1.equals("")
                        || mPassword2EditText.getText() == null || strPassword2.isEmpty()
                        || strPassword2 == null || strPassword2.equals("")) {

                    showToast("请输入密码");

                } else if (strPassword1.length() < 6 || strPassword1.length() > 20) {

                    showToast("密码长度应在6-20之间，请重新输入");
                    mPassword1EditText.setText("");
                    mPassword2EditText.setText("");

                } else if (!strPassword1.equals(strPassword2)) {

                    showToast("两次输入的密码不一致，请重新输入");
                    mPassword1EditText.setText("");
                    mPassword2EditText.setText("");

                } else {

                    // This is the only path to the network call, so a request is sent only when
                    // all three checks pass.
                    setnewpswd(strPassword1);

                }

            }
        });

    }


    private void setnewpswd(String password) {

        Intent it = getIntent();

        DhNet net = new DhNet("https://api7.usedcar-market.example/mobile/account/reset-password/");
        // Phone and captcha are read from the Intent again here; they are the same values initView
        // stored in the fields.
        net.addParam("phone", it.getStringExtra("phone"));
        net.addParam("captcha", it.getStringExtra("captcha"));
        net.addParam("new_password1", password);
        // Both new-password parameters get the same value, since the click handler has already
        // confirmed the two entries match.
        net.addParam("new_password2", password);

        net.doPostInDialog(new NetTask(self) {
            @Override
            public void doInUI(Response response, Integer transfer) {

                if (response.isSuccess()) {

                    showToast("密码修改成功!");
                    Intent it = getIntent();

                    it.putExtra("pswd", mPassword1EditText.getText().toString());
                    // Reusing getIntent() means the result also carries the original phone and
                    // captcha extras along with "pswd".
                    setResult(RESULT_OK, it);

                    finish();

                } else {

                    showToast(response.msg);

                }
            }
        });

    }

}

/*
 * Signs a dealer in with phone and password through UserManager, then opens MainActivity, or
 * ReservationActivity when the starting intent's type is "promo", and finishes. The
 * forgot-password link starts ForgetPwdActivity for a result. When that returns OK with a phone
 * and a new password, login runs automatically. Clear icons next to both fields appear only while
 * the field has text. Touching the top-left quarter of the registration image places a call to
 * PHONE_NUMBER.
 */
package com.dalritor.dealer.activity.my;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dalritor.dealer.R;
import com.dalritor.dealer.activity.DealerBaseActivity;
import com.dalritor.dealer.activity.main.MainActivity;
import com.dalritor.dealer.data.UserManager;
import com.dalritor.dealer.util.DealerUtil;
import com.dalritor.dealer.util.StepRecord;
import com.dalritor.dealer.view.NoMenuEditText;
import com.dalritor.dealer.view.dialog.RegisterDialog;

import net.duohuo.dhroid.activity.ActivityTack;

public class LoginActivity extends DealerBaseActivity {

    /**
     * FORGETPSWD : 忘记密码页面跳转变量
     */
    public static final int FORGETPSWD = 1;
    /**
     * Number dialled by the registration image's touch handler.
     */
    private static final String PHONE_NUMBER = "4001234567";
    private Button mSubmitButton = null;
    private NoMenuEditText mAccountEditText = null;
    private EditText mPwdEditText = null;
    private TextView mForgetPwdTextView = null;
    private TextView registerButton = null;
    private UserManager mUserManager = null;
    private LinearLayout close_phone, close_pwd;
    private ImageView regImageView;
    /**
     * Read from the starting intent. Only the value "promo" changes where a manual login leads.
     */
    private String type;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        // Passes this activity to ActivityTack's finishOthers as soon as it is created.
        ActivityTack.getInstanse().finishOthers(self);
    }

    @Override
    public void initView() {

        mSubmitButton = (Button) findViewById(R.id.submitButton);
        mAccountEditText = (NoMenuEditText) findViewById(R.id.phone_txt);
        mPwdEditText = (EditText) findViewById(R.id.pwd_txt);
        mForgetPwdTextView = (TextView) findViewById(R.id.forget_pwd_txt);
        registerButton = (TextView) findViewById(R.id.register);
        regImageView = (ImageView) findViewById(R.id.registerbg_img);

        setTitle("登录");

        // 恢复临时type变量
        type = getIntent().getStringExtra("type");

        mUserManager = new UserManager(this);

        close_phone = (LinearLayout) findViewById(R.id.close_phone);
        close_pwd = (LinearLayout) findViewById(R.id.close_pwd);

        // onTextChanged fires on every edit, including setText(""). Clearing the field through
        // close_phone therefore hides the icon again.
        mAccountEditText.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.length() > 0) {

                                  close_phone.setVisibility(View.VISIBLE);
                                  } else {

                                       close_phone.setVisibility(View.GONE);
                                 }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        // Same show/hide rule for the password clear icon.
        mPwdEditText.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.length() > 0) {
                    close_pwd.setVisibility(View.VISIBLE);
                } else {
                    close_pwd.setVisibility(View.GONE);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        // Emptying the text triggers the watcher above, which hides this icon.
        close_phone.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                mAccountEditText.setText("");
            }
        });
        close_pwd.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {

                mPwdEditText.setText("");
            }
        });

        mSubmitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Neither value is trimmed, unlike on the forgot-password page. The checks run in
                // order: empty phone, phone format, empty password. The first failure shows its
                // toast and stops.
                final String strAccount = mAccountEditText.getText().toString();
                final String strPassword = mPwdEditText.getText().toString();
                if (mAccountEditText.getText() == null || strAccount.isEmpty() || strAccount == null
                        || strAccount.equals("")) {
                    showToast("请输入手机号码");
                } else if (!DealerUtil.isValidMobilePhoneNumber(strAccount)) {
                    showToast("请输入正确的手机号码");
                } else if (mPwdEditText.getText() == null || strPassword.isEmpty() || strPassword == null
                        || strPassword.equals("")) {
                    showToast("请输入密码");
                } else {
                    DealerUtil.autoCloseKeyboard(LoginActivity.this, mSubmitButton);
                    // The dialog is shown before the asynchronous login, and each callback hides
                    // it.
                    showProgressDialog("登录中....");
                    mUserManager.login(strAccount, strPassword, new UserManager.OnLoginResponse() {
                        @Override
                        public void onLoginSuccess(UserManager user) {
                            showToast("登录成功");
                            hidenProgressDialog();
                            Intent intent = new Intent();
                            intent.putExtra("phone", user.getPhone());
                            // The result intent carrying the phone is set before finish, so a
                            // caller that started this screen for a result receives it.
                            setResult(RESULT_OK, intent);

                            // The null-safe comparison sends a missing type (null) to
                            // MainActivity.
                            if (!"promo".equals(type)) {
                                // 登陆成功跳转到主页面
                                startActivity(new Intent(self, MainActivity.class));
                            } else {
                                // 登陆成功跳转到优惠预约页面
                                Intent reservationIntent = new Intent(self, ReservationActivity.class);
                                // The "promo" marker is passed on to the reservation screen.
                                reservationIntent.putExtra("type", "promo");
                                startActivity(reservationIntent);
                            }

                            // Finishing after starting the next screen keeps the login page out of
                            // the back stack.
                            finish();

                            // Recorded after finish with the untrimmed account text. The callback
                            // still runs to the end after finish is called.
                            String pams = "账号:" + strAccount;
                            StepRecord.recordStep(LoginActivity.this, "登录", pams);
                        }

                        @Override
                        public void onLoginError(String msg) {
                            hidenProgressDialog();
                            showToast(msg);
                        }
                    });
                }
            }
        });

        mForgetPwdTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(LoginActivity.this, ForgetPwdActivity.class);
                // The reply is handled in onActivityResult under FORGETPSWD.
                startActivityForResult(intent, FORGETPSWD);
            }
        });

        registerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Registration opens as a dialog over this page, not as a separate activity.
                RegisterDialog registerDialog = new RegisterDialog(LoginActivity.this);
                registerDialog.show();
            }
        });

        initListener();

    }

    private void initListener() {
        mAccountEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Same rule as the forgot-password page: a toast appears when the phone field
                // loses focus with fewer than 11 characters.
                if (mAccountEditText.getText().length() < 11 && !mAccountEditText.isFocused()) {
                    showToast("请输入正确的手机号码");
                }
            }
        });

        mPwdEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Sends focus back to the phone field until it reaches 11 characters.
                if (mAccountEditText.getText().length() < 11 && mPwdEditText.isFocused()) {
                    mAccountEditText.requestFocus();
                }
            }
        });

        // Touching the top-left quarter of the image dials the hotline
        regImageView.setOnTouchListener(new View.OnTouchListener() {

            @SuppressLint("ClickableViewAccessibility")
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                // Half of each dimension. For a 400×200 view, a touch at (150, 80) lies inside the
                // quarter (150 ≤ 200, 80 ≤ 100) and places the call; a touch at (250, 80) does
                // not.
                int w = view.getWidth() / 2;
                int h = view.getHeight() / 2;
                if (event.getX() <= w && event.getY() <= h) {
                    Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + PHONE_NUMBER));
                    startActivity(intent);
                }
                // Returning false leaves the touch unconsumed, so the view's own handling still
                // runs.
                return false;

            }

        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The phone and pswd extras come from ForgetPwdActivity's result.
        if (requestCode == FORGETPSWD && resultCode == RESULT_OK) {
            final String account = data.getStringExtra("phone");
            String pswd = data.getStringExtra("pswd");
            showProgressDialog("登录中....");
            // 自动进行登录操作
            mUserManager.login(account, pswd, new UserManager.OnLoginResponse() {
                @Override
                public void onLoginSuccess(UserManager user) {
                    showToast("登录成功");
                    hidenProgressDialog();
                    // Unlike a manual login, this path always opens MainActivity, whatever type
                    // is.
                    Intent intent = new Intent();
                    intent.putExtra("phone", user.getPhone());
                    setResult(RESULT_OK, intent);
                    // 登陆成功跳转到主页面
                    startActivity(new Intent(self, MainActivity.class));

                    finish();

                    String pams = "账号:" + account;
                    StepRecord.recordStep(LoginActivity.this, "登录", pams);
                }

                @Override
                public void onLoginError(String msg) {
                    hidenProgressDialog();
                    // The error is shown with a plain Toast rather than showToast.
                    Toast.makeText(LoginActivity.this,msg,Toast.LENGTH_SHORT).show();;
                }
            });
        }
        // A RESULT_OK under request code 11 does not log in. It forwards the returned phone extra
        // as this activity's result and finishes.
        if (resultCode == RESULT_OK && requestCode == 11) {
            Intent intent = new Intent();
            intent.putExtra("phone", data.getStringExtra("phone"));
            setResult(RESULT_OK, intent);
            finish();
        }
    }
}

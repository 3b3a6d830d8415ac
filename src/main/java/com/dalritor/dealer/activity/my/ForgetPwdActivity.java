/*
 * Handles a forgotten password in steps: it requests a captcha for the entered phone number,
 * checks phone and captcha with the server, then opens PwdNextActivity. When that screen returns
 * RESULT_OK, its new password and the phone number go back to this activity's caller. The captcha
 * button is disabled while a request is in flight, and the shared TimeCount timer relabels it
 * every second and re-enables it when the time runs out. Focus listeners keep the user in the
 * phone field while it holds fewer than 11 characters.
 */
package com.dalritor.dealer.activity.my;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.Button;

import com.dalritor.dealer.R;
import com.dalritor.dealer.activity.DealerBaseActivity;
import com.dalritor.dealer.util.DealerUtil;
import com.dalritor.dealer.view.NoMenuEditText;

import net.duohuo.dhroid.net.DhNet;
import net.duohuo.dhroid.net.NetTask;
import net.duohuo.dhroid.net.Response;

public class ForgetPwdActivity extends DealerBaseActivity {

    /**
     * Request code for PwdNextActivity. onActivityResult acts only on this code together with
     * RESULT_OK.
     */
    public static final int RESETPSWD = 1;
    private Button mNextButton = null;
    private Button mGetCaptchaButton = null;
    private NoMenuEditText mAccountEditText = null;
    private NoMenuEditText mCaptchaEditText = null;
    /**
     * One timer is shared by the captcha callback, which starts or cancels it, and by its own
     * ticks, which drive the button label.
     */
    private TimeCount time = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forgetpwd);
    }

    @Override
    public void initView() {

        setTitle("忘记密码");

        mNextButton = (Button) findViewById(R.id.nextButton);
        mGetCaptchaButton = (Button) findViewById(R.id.getcaptchaButton);
        mAccountEditText = (NoMenuEditText) findViewById(R.id.accountEditText);
        mCaptchaEditText = (NoMenuEditText) findViewById(R.id.captchaEditText);

        // Sixty seconds in one-second ticks. Each tick shows the whole seconds left, so 45500 ms
        // remaining displays as 45.
        time = new TimeCount(60000, 1000);

        mAccountEditText.requestFocus();

        mGetCaptchaButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Making the captcha field focusable and focusing it moves focus off the phone
                // field, so the phone field's focus listener may show its toast. The captcha
                // field's own listener sends focus back while the phone is shorter than 11
                // characters.
                mCaptchaEditText.setFocusable(true);
                mCaptchaEditText.setFocusableInTouchMode(true);
                mCaptchaEditText.requestFocus();
                // Any earlier code is cleared before a new one is requested.
                mCaptchaEditText.setText("");

                final String strAccount = mAccountEditText.getText().toString().trim();

                // Only the trimmed length is checked here, not the format. Input such as "1380013"
                // (7 characters) sends no request and leaves the button usable.
                if (strAccount.length() < 11) {
                    mGetCaptchaButton.setEnabled(true);
                } else {
                    // The button is disabled before the request so repeated taps cannot send
                    // duplicates. After a success it stays disabled until TimeCount.onFinish
                    // enables it again.
                    mGetCaptchaButton.setEnabled(false);

                    DhNet net = new DhNet("https://api.dealer-app.example/mobile/dealer/get-mobile-captcha/");
                    net.addParam("phone", strAccount);
                    net.doPostInDialog("获取验证码中...", new NetTask(self) {
                        @Override
                        public void doInUI(Response response, Integer transfer) {
                            if (!response.isSuccess()) {
                                // Cancelling is harmless if the timer never started. The button
                                // gets back its enabled state and its original label, and the
                                // server message is shown.
                                time.cancel();
                                mGetCaptchaButton.setEnabled(true);
                                mGetCaptchaButton.setText("获取验证码");
                                showToast(response.msg);
                            } else {
                                // The countdown starts only after the server accepts the request.
                                time.start();
                                showToast("验证码获取成功,请注意查收!");
                            }
                        }
                    });
                }
            }
        });

        mNextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Trimmed as for the captcha request, but not length-checked. Only emptiness is
                // tested.
                final String strAccount = mAccountEditText.getText().toString().trim();
                if (mAccountEditText.getText() == null || strAccount.isEmpty() || strAccount == null
                        || strAccount.equals("")) {
                    showToast("请输入手机号码");
                } else {
                    // Unlike the phone number, the captcha is not trimmed and is sent exactly as
                    // typed.
                    final String strCaptcha = mCaptchaEditText.getText().toString();
                    if (mCaptchaEditText.getText() == null || strCaptcha.isEmpty() || strCaptcha == null
                            || strCaptcha.equals("")) {
                        showToast("请输入验证码");
                    } else {
                        DealerUtil.autoCloseKeyboard(ForgetPwdActivity.this, mNextButton);

                        // The phone and captcha pair must pass server validation before the next
                        // screen opens. Both values are then forwarded to PwdNextActivity as
                        // extras.
                        DhNet net = new DhNet("https://api.dealer-app.example/mobile/dealer/valid-captcha/");
                        net.addParam("phone", strAccount);
                        net.addParam("captcha", strCaptcha);
                        net.doPostInDialog(new NetTask(self) {
                            @Override
                            public void doInUI(Response response, Integer transfer) {
                                if (response.isSuccess()) {
                                    Intent intent = new Intent();
                                    intent.putExtra("phone", strAccount);
                                    intent.putExtra("captcha", strCaptcha);
                                    intent.setClass(ForgetPwdActivity.this, PwdNextActivity.class);
                                    // The reply arrives in onActivityResult under RESETPSWD.
                                    startActivityForResult(intent, RESETPSWD);
                                } else {
                                    showToast(response.msg);
                                }
                            }
                        });
                    }
                }
            }
        });

        initListener();

    }

    private void initListener() {
        mAccountEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // This runs on every focus change, but the isFocused test limits the toast to the
                // moment the field loses focus with fewer than 11 characters.
                if (mAccountEditText.getText().length() < 11 && !mAccountEditText.isFocused()) {
                    showToast("请输入正确的手机号码");
                }
            }
        });

        mCaptchaEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Keeps the user from entering a captcha before the phone number is long enough.
                if (mAccountEditText.getText().length() < 11 && mCaptchaEditText.isFocused()) {
                    mAccountEditText.requestFocus();
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == RESETPSWD && resultCode == RESULT_OK) {
            // The intent that started this activity is reused as the result. LoginActivity reads
            // its "phone" and "pswd" extras to log in automatically.
            Intent it = getIntent();
            // 直接将密码传回去,登录即可,就不需要再次登录了;
            it.putExtra("pswd", data.getStringExtra("pswd"));
            // The phone is read from the field at return time, trimmed.
            it.putExtra("phone", mAccountEditText.getText().toString().trim());
            this.setResult(RESULT_OK, it);
            // Closes this screen so the caller receives the result.
            this.finish();
        }
    }

    // Countdown shown on the captcha button until a new code may be requested
    class TimeCount extends CountDownTimer {

        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            // After the countdown the button offers to send the code again and is enabled.
            mGetCaptchaButton.setText("重新发送");
            mGetCaptchaButton.setEnabled(true);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Each tick sets the disabled state again while the countdown runs.
            mGetCaptchaButton.setEnabled(false);
            mGetCaptchaButton.setText(millisUntilFinished / 1000+"秒" );

        }
    }
}

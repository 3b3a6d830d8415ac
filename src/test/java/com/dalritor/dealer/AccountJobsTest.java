/*
 * Robolectric tests that drive the account screens through their real layouts. They type into
 * fields, click buttons and follow started intents with the Jobs helper, waiting on toasts,
 * dialogs and started screens instead of fixed sleeps. The first group walks whole jobs against
 * the Server that Jobs.serve returns: start-up download, splash routing, login, password reset,
 * password change and logout. The second group checks each screen's input rules and messages.
 * Logins are stored and read through UserManager.
 */
package com.dalritor.dealer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.widget.Button;
import android.widget.EditText;

import com.dalritor.dealer.activity.main.MainActivity;
import com.dalritor.dealer.activity.main.SplashActivity;
import com.dalritor.dealer.activity.my.ForgetPwdActivity;
import com.dalritor.dealer.activity.my.LoginActivity;
import com.dalritor.dealer.activity.my.PwdNextActivity;
import com.dalritor.dealer.activity.my.ReservationActivity;
import com.dalritor.dealer.activity.setting.ModifyPasswdActivity;
import com.dalritor.dealer.activity.setting.SettingActivity;
import com.dalritor.dealer.data.DataManager;
import com.dalritor.dealer.data.UserManager;
import com.dalritor.dealer.server.Server;
import com.dalritor.dealer.util.FileUtils;
import com.dalritor.dealer.view.dialog.RegisterDialog;

import java.io.File;
import java.time.Duration;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Start, login, forgotten and changed password, logout. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {
	@After
	public void settle() {
		Jobs.settle();
	}

	/**
	 * An eleven-digit number the screens accept; the rules tests show that 12800000000 is refused
	 * as a number and that 13900000000 is answered as unregistered.
	 */
	private static final String PHONE = "13800000000";

	private static DealerApplication app() {
		return (DealerApplication) RuntimeEnvironment.getApplication();
	}

	/** Stores a login as the app does after logging in. */
	private static void store(String phone, String password) {
		UserManager um = new UserManager(app(), phone, password);
		um.SaveUserInfo(um);
	}

	private static UserManager stored() {
		// A new UserManager loads what is stored, so each call reflects the latest save.
		return new UserManager(app()).LoadUserInfo();
	}


	/** Waits (letting delayed work run) until some screen starts one of type; returns its intent. */
	private static Intent next(Class<?> type) {
		// A one-slot array, because the lambda can capture only effectively final locals.
		final Intent[] found = { null };
		Jobs.await(() -> {
			Jobs.pass(Duration.ofMillis(500));
			// Jobs.started(null) is called until it returns null, taking every intent started so
			// far; a later match replaces an earlier one, and other screens' intents are passed
			// over.
			for (Intent i; (i = Jobs.started(null)) != null;) {
				if (i.getComponent() != null && i.getComponent().getClassName().equals(type.getName())) {
					found[0] = i;
				}
			}
			return found[0] != null;
		});
		return found[0];
	}

	private static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	private static void click(Activity a, int id) {
		a.findViewById(id).performClick();
	}

	/** Waits until the latest toast says text. */
	private static void toast(String text) {
		// Waits instead of asserting at once, since the toast appears only after the server
		// answers.
		Jobs.await(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	// ---------------------------------------------------------------- jobs

	@Test
	public void startDownloadsTheDataThenReadsTheFiles() {
		Jobs.serve();
		DealerApplication app = app();
		File dir = app.getFilesDir();
		// The city file is absent before the wait, so the files found afterwards come from this
		// download.
		assertFalse(new File(dir, "city").exists());
		Jobs.await(() -> app.getReady());
		for (String name : new String[] { "mobile_brands", "mobile_models", "mobile_hot_brands", "city" }) {
			assertTrue(name, new File(dir, name).exists());
		}
		// The download also records local_city_time in the "db" preferences, and the test pins its
		// exact value.
		assertEquals(1420070400, app.getSharedPreferences("db", Context.MODE_PRIVATE).getInt("local_city_time", 0));
		assertFalse(app.getCategoryData().mBrandList.isEmpty());
		assertFalse(app.getCityData().mProvList.isEmpty());

		// The second start: the four sets come from the files before any answer.
		app.initData(new FileUtils());
		assertEquals(4, DataManager.getInstance().count);
		Jobs.pass(Duration.ofSeconds(2));
		assertEquals(4, DataManager.getInstance().count);
	}

	@Test
	public void splashLeadsByTheStoredLogin() {
		Jobs.serve();
		Jobs.open(SplashActivity.class);
		// With no login stored, the splash leads to LoginActivity.
		next(LoginActivity.class);

		store(PHONE, "123456");
		Jobs.open(SplashActivity.class);
		// A stored login that the server accepts leads to MainActivity and sets the app's login
		// flag.
		next(MainActivity.class);
		assertTrue(app().getIsLogin());

		// A new start (not logged in yet) with a stored password the server refuses.
		store(PHONE, "654321");
		app().setisLogin(false);
		Jobs.open(SplashActivity.class);
		next(LoginActivity.class);
		assertFalse(app().getIsLogin());
	}

	@Test
	public void loginStoresTheLoginAndOpensTheMainScreen() {
		Jobs.serve();
		LoginActivity login = Jobs.open(LoginActivity.class);
		type(login, R.id.phone_txt, PHONE);
		type(login, R.id.pwd_txt, "123456");
		click(login, R.id.submitButton);
		next(MainActivity.class);
		// Read back through a new UserManager, so this checks what was written, not a field of the
		// login screen.
		assertEquals("123456", stored().getPassword());
		assertEquals(PHONE, stored().getPhone());

		// A login opened with type "promo" goes on to ReservationActivity with that type instead
		// of the main screen.
		Intent promo = new Intent(app(), LoginActivity.class).putExtra("type", "promo");
		login = Jobs.open(LoginActivity.class, promo);
		type(login, R.id.phone_txt, PHONE);
		type(login, R.id.pwd_txt, "123456");
		click(login, R.id.submitButton);
		assertEquals("promo", next(ReservationActivity.class).getStringExtra("type"));
	}

	@Test
	public void registerDialogDialsTheNumber() {
		LoginActivity login = Jobs.open(LoginActivity.class);
		click(login, R.id.register);
		Dialog dialog = ShadowDialog.getLatestDialog();
		// The register link shows a RegisterDialog; its call button starts ACTION_CALL to the
		// fixed number and closes the dialog.
		assertTrue(dialog instanceof RegisterDialog);
		dialog.findViewById(R.id.call).performClick();
		Intent call = Jobs.started(login);
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:4000000000", call.getDataString());
		assertFalse(dialog.isShowing());
	}

	@Test
	public void forgottenPasswordResetsAndLogsIn() {
		Server server = Jobs.serve();
		LoginActivity login = Jobs.open(LoginActivity.class);
		click(login, R.id.forget_pwd_txt);
		Intent toForget = Jobs.started(login);
		// The started intent itself opens the next screen, so its extras are the ones the app
		// really sent.
		ForgetPwdActivity forget = (ForgetPwdActivity) Jobs.follow(toForget);
		type(forget, R.id.accountEditText, PHONE);
		click(forget, R.id.getcaptchaButton);
		toast("验证码获取成功,请注意查收!");
		// The captcha the server recorded for this number is typed in, so the test needs no fixed
		// code.
		type(forget, R.id.captchaEditText, server.captcha(PHONE));
		click(forget, R.id.nextButton);
		Intent toPwd = next(PwdNextActivity.class);
		PwdNextActivity pwd = (PwdNextActivity) Jobs.follow(toPwd);
		type(pwd, R.id.password1EditText, "abcdef");
		type(pwd, R.id.password2EditText, "abcdef");
		click(pwd, R.id.okButton);
		// PwdNextActivity finishes with RESULT_OK once the new password is accepted.
		Jobs.await(() -> pwd.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(pwd).getResultCode());

		// Robolectric does not pass results back by itself, so each result is delivered by hand:
		// first to ForgetPwdActivity, which must then finish, then to LoginActivity, which must
		// open the main screen with the new password stored.
		shadowOf(forget).receiveResult(toPwd, Activity.RESULT_OK, shadowOf(pwd).getResultIntent());
		assertTrue(forget.isFinishing());
		shadowOf(login).receiveResult(toForget, Activity.RESULT_OK, shadowOf(forget).getResultIntent());
		next(MainActivity.class);
		assertEquals("abcdef", stored().getPassword());
	}

	@Test
	public void changedPasswordIsStoredAndUsedByTheNextLogin() {
		Jobs.serve();
		Jobs.login();
		SettingActivity settings = Jobs.open(SettingActivity.class);
		click(settings, R.id.update_pwd_rlayout);
		ModifyPasswdActivity modify = (ModifyPasswdActivity) Jobs.follow(next(ModifyPasswdActivity.class));
		type(modify, R.id.tv_old_passwd, "123456");
		type(modify, R.id.tv_new_passwd, "654321");
		type(modify, R.id.tv_confirm_passwd, "654321");
		click(modify, R.id.btn_submit);
		// After the change the screen sends the user to log in again, and the new password is
		// already stored.
		next(LoginActivity.class);
		assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
		assertEquals("654321", stored().getPassword());

		// The splash then gets through with the new password, so the server accepted it too.
		Jobs.open(SplashActivity.class);
		next(MainActivity.class);
	}

	@Test
	public void logoutEndsTheSessionAndClearsThePassword() {
		Jobs.serve();
		Jobs.login();
		SettingActivity settings = Jobs.open(SettingActivity.class);
		click(settings, R.id.loginOutButton);
		next(LoginActivity.class);
		// Logout blanks the stored password but keeps the phone.
		assertEquals("", stored().getPassword());
		assertEquals(PHONE, stored().getPhone());

		// The session is over: the main screen's dealer request sends the user to log in.
		Jobs.open(MainActivity.class);
		// The intent to LoginActivity carries exactly FLAG_ACTIVITY_NEW_TASK and no other flag.
		assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, next(LoginActivity.class).getFlags());
		assertFalse(app().getIsLogin());
	}

	// ---------------------------------------------------------------- rules

	@Test
	public void loginChecksItsInputAndShowsTheServersMessage() {
		Jobs.serve();
		LoginActivity login = Jobs.open(LoginActivity.class);
		// Each case is an empty phone, a number refused as a phone number, or an empty password.
		String[][] cases = { { "", "123456", "请输入手机号码" }, { "12800000000", "123456", "请输入正确的手机号码" },
				{ PHONE, "", "请输入密码" } };
		for (String[] c : cases) {
			type(login, R.id.phone_txt, c[0]);
			type(login, R.id.pwd_txt, c[1]);
			click(login, R.id.submitButton);
			assertEquals(c[2], ShadowToast.getTextOfLatestToast());
			// No dialog at all in this test so far means no progress dialog opened for any case.
			assertNull(ShadowDialog.getLatestDialog());
		}

		// The phone from the last case stays. A wrong password reaches the server, whose message
		// is shown; the progress dialog is closed, the screen stays open and nothing is stored.
		type(login, R.id.pwd_txt, "000000");
		click(login, R.id.submitButton);
		toast("用户名或密码错误");
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertFalse(login.isFinishing());
		assertEquals("", stored().getPassword());
	}

	@Test
	public void captchaNeedsElevenDigitsAndCountsDownSixtySeconds() {
		Server server = Jobs.serve();
		ForgetPwdActivity forget = Jobs.open(ForgetPwdActivity.class);
		Button get = forget.findViewById(R.id.getcaptchaButton);
		// With ten digits the button shows no dialog and stays enabled.
		type(forget, R.id.accountEditText, "1380000000");
		get.performClick();
		assertNull(ShadowDialog.getLatestDialog());
		assertTrue(get.isEnabled());

		type(forget, R.id.accountEditText, "13900000000");
		get.performClick();
		// An unregistered number gets the server's message, and the button is left enabled with
		// its first label.
		toast("该手机号未注册");
		assertTrue(get.isEnabled());
		assertEquals("获取验证码", get.getText().toString());

		type(forget, R.id.accountEditText, PHONE);
		get.performClick();
		toast("验证码获取成功,请注意查收!");
		assertNotNull(server.captcha(PHONE));
		// 20 simulated seconds into the 60-second countdown the button shows 40 or 39 seconds
		// left, depending on tick timing. 41 more seconds take it past the end, which enables it
		// again with its resend label.
		Jobs.pass(Duration.ofSeconds(20));
		assertFalse(get.isEnabled());
		assertTrue(get.getText().toString(), get.getText().toString().matches("(39|40)秒"));
		Jobs.pass(Duration.ofSeconds(41));
		assertTrue(get.isEnabled());
		assertEquals("重新发送", get.getText().toString());
	}

	@Test
	public void wrongCaptchaGivesTheServersMessage() {
		Jobs.serve();
		ForgetPwdActivity forget = Jobs.open(ForgetPwdActivity.class);
		type(forget, R.id.accountEditText, PHONE);
		click(forget, R.id.getcaptchaButton);
		toast("验证码获取成功,请注意查收!");
		type(forget, R.id.captchaEditText, "000000");
		click(forget, R.id.nextButton);
		toast("验证码错误");
		// A wrong captcha starts no next screen.
		assertNull(Jobs.started(forget));
	}

	@Test
	public void newPasswordMustBeGivenTwiceWithSixToTwentyCharacters() {
		// The screen is opened directly with a phone and captcha extra, skipping the captcha step.
		Intent intent = new Intent(app(), PwdNextActivity.class).putExtra("phone", PHONE).putExtra("captcha", "1");
		PwdNextActivity pwd = Jobs.open(PwdNextActivity.class, intent);
		// The three cases are an empty entry, 3 characters (below 6), and two different entries.
		String[][] cases = { { "", "", "请输入密码" }, { "abc", "abc", "密码长度应在6-20之间，请重新输入" },
				{ "abcdef", "abcdeg", "两次输入的密码不一致，请重新输入" } };
		for (String[] c : cases) {
			type(pwd, R.id.password1EditText, c[0]);
			type(pwd, R.id.password2EditText, c[1]);
			click(pwd, R.id.okButton);
			assertEquals(c[2], ShadowToast.getTextOfLatestToast());
			assertNull(ShadowDialog.getLatestDialog());
		}
		// After the last refused case the first password field is empty.
		assertEquals("", ((EditText) pwd.findViewById(R.id.password1EditText)).getText().toString());
	}

	@Test
	public void changePasswordChecksTheOldOneAndTheNewOnes() {
		// No server is set up here, so every case must be refused before any request.
		store(PHONE, "123456");
		ModifyPasswdActivity modify = Jobs.open(ModifyPasswdActivity.class);
		String[][] cases = { { "", "654321", "654321", "输入不能为空" }, { "111111", "654321", "654321", "老密码输入错误" },
				{ "123456", "654321", "654320", "新密码两次输入不一致！" } };
		for (String[] c : cases) {
			type(modify, R.id.tv_old_passwd, c[0]);
			type(modify, R.id.tv_new_passwd, c[1]);
			type(modify, R.id.tv_confirm_passwd, c[2]);
			click(modify, R.id.btn_submit);
			assertEquals(c[3], ShadowToast.getTextOfLatestToast());
			assertNull(ShadowDialog.getLatestDialog());
		}
		// None of the refused changes touched the stored password.
		assertEquals("123456", stored().getPassword());
	}
}

/*
 * Robolectric tests that run whole user jobs through the app: main-screen counts and navigation,
 * city picking, settings, feedback, profile avatar, push notifications, update checks and offline
 * detection. Most tests first call login, which resets the server's seed data, logs in and waits
 * for the app to become ready, then drive screens through Jobs and wait with Jobs.await for
 * network answers. Some tests edit server.db() JSON in place to shape what later requests return.
 * Main screens are made through main() so that close can tear them down; close also settles
 * pending requests and clears UserLocation's singleton, because app singletons outlive a test.
 */
package com.dalritor.dealer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dalritor.dealer.activity.allcar.AllCarActivity;
import com.dalritor.dealer.activity.car.NewBuyCaiListAcitvity;
import com.dalritor.dealer.activity.main.CityActivity;
import com.dalritor.dealer.activity.main.MainActivity;
import com.dalritor.dealer.activity.main.SplashActivity;
import com.dalritor.dealer.activity.my.DiscountActivity;
import com.dalritor.dealer.activity.my.EditProfileActivity;
import com.dalritor.dealer.activity.my.LoginActivity;
import com.dalritor.dealer.activity.my.ReservationActivity;
import com.dalritor.dealer.activity.setting.FeedbackActivity;
import com.dalritor.dealer.activity.setting.PushIntentService;
import com.dalritor.dealer.activity.setting.SettingActivity;
import com.dalritor.dealer.activity.tool.ToolIndexActivity;
import com.dalritor.dealer.adapter.ChatAdapter;
import com.dalritor.dealer.data.UserManager;
import com.dalritor.dealer.server.Server;
import com.dalritor.dealer.util.FileUtils;
import com.dalritor.dealer.util.NetUtil;
import com.umeng.fb.FeedbackAgent;

import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import net.duohuo.dhroid.util.UserLocation;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Main screen, city, settings, feedback, profile and push. */
@RunWith(RobolectricTestRunner.class)
public class MainJobsTest {

	/** A device whose geocoder places every fix in Nanjing, Jiangsu. */
	@Implements(Geocoder.class)
	public static class NanjingGeocoder {
		@Implementation
		protected List<Address> getFromLocation(double latitude, double longitude, int max) {
			Address a = new Address(Locale.CHINA);
			a.setAdminArea("江苏省");
			a.setLocality("南京市");
			return Collections.singletonList(a);
		}
	}

	private static DealerApplication app() {
		return (DealerApplication) RuntimeEnvironment.getApplication();
	}

	/** The stand-in server with its seed, a session logged in through the app's UserManager. */
	private static Server login() {
		Server server = Jobs.serve();
		Jobs.login();
		// getReady is read in a loop because the app becomes ready only after its own requests
		// following the login have answered.
		Jobs.await(() -> app().getReady());
		return server;
	}

	/**
	 * Every main screen is kept here so close can pause, stop and destroy it after the test.
	 */
	private final List<ActivityController<MainActivity>> mains = new ArrayList<ActivityController<MainActivity>>();

	/** A main screen, closed after the test so its minutely count timer stops. */
	private MainActivity main() {
		mains.add(Robolectric.buildActivity(MainActivity.class).setup());
		return mains.get(mains.size() - 1).get();
	}

	/** UserLocation is a singleton of the app: drop a fix a test gave it. */
	@After
	public void close() throws Exception {
		// Settling first lets pending answers land while the screens still exist, and keeps any of
		// them from reaching the next test.
		Jobs.settle();
		for (ActivityController<MainActivity> c : mains) {
			c.pause().stop().destroy();
		}
		// Nulling the private static instance drops any fix that locate gave UserLocation during
		// this test.
		java.lang.reflect.Field f = UserLocation.class.getDeclaredField("instance");
		f.setAccessible(true);
		f.set(null, null);
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static Class<?> classOf(Intent it) {
		try {
			return Class.forName(it.getComponent().getClassName());
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	/** The badge sits beside the "brade" view in the frame it wraps it in. */
	private static TextView badge(Activity main) {
		// Child index 1 of the brade view's parent is taken as the badge, so reordering that
		// frame's children breaks this lookup.
		return (TextView) ((ViewGroup) main.findViewById(R.id.brade).getParent()).getChildAt(1);
	}

	/** Rewrites the android_dealer meta entry on the server and has the app reload its meta. */
	private static void update(Server server, String extra) throws Exception {
		// The server's JSON is changed in place; only entries named android_dealer get the new
		// extra_data.
		JSONArray meta = server.db().getJSONArray("meta_data");
		for (int i = 0; i < meta.length(); i++) {
			if (meta.getJSONObject(i).getString("name").equals("android_dealer")) {
				meta.getJSONObject(i).put("extra_data", extra);
			}
		}
		// initData reloads meta from the server, and the await holds until getUpdateVersion
		// returns the whole extra string, for example "1.1|新功能".
		app().initData(new FileUtils());
		Jobs.await(() -> extra.equals(app().getUpdateVersion()));
	}

	// ------------------------------------------------------------------ jobs

	@Test
	public void mainScreenShowsDealerCountsAndOpensEachEntry() {
		login();
		MainActivity main = main();
		// Both fields are filled from network answers, so the wait covers both before asserting.
		Jobs.await(() -> text(main, R.id.shop_count).length() > 0 && text(main, R.id.name).length() > 0);
		assertEquals("王建国", text(main, R.id.name));
		assertEquals("金陵诚信二手车行", text(main, R.id.company));
		assertEquals("共4辆车在售", text(main, R.id.shop_count));
		assertEquals("新增1辆车", text(main, R.id.xinzeng_count));
		// Per the badge test, this count follows the collected_cars entries not marked checked;
		// the seed data gives 3.
		assertEquals("3", badge(main).getText().toString());
		assertEquals(View.VISIBLE, badge(main).getVisibility());

		int[] ids = { R.id.tool_layout, R.id.all_car_layout, R.id.buycar_layout, R.id.myshop_layout,
				R.id.order, R.id.left_text, R.id.imgView_avatar };
		Class<?>[] screens = { ToolIndexActivity.class, AllCarActivity.class, NewBuyCaiListAcitvity.class,
				DiscountActivity.class, ReservationActivity.class, SettingActivity.class, EditProfileActivity.class };
		// ids and screens are paired by index; each click's started intent is taken, and so
		// consumed, before the next click.
		for (int i = 0; i < ids.length; i++) {
			main.findViewById(ids[i]).performClick();
			assertEquals(screens[i], classOf(Jobs.started(main)));
		}
	}

	@Test
	public void cityPickedOnMainScreenIsStoredAndShown() {
		login();
		MainActivity main = main();
		main.findViewById(R.id.right_text).performClick();
		Intent pick = Jobs.started(main);
		CityActivity city = (CityActivity) Jobs.follow(pick);
		assertTrue(Jobs.texts(city).contains("GPS定位未开启,请开启后重试"));
		ExpandableListView list = (ExpandableListView) city.findViewById(R.id.expandedList);
		// Flat position 0 is the header, so position 1 is the first group; clicking it expands
		// that group.
		list.performItemClick(null, 1, 0); // the first province, under the header
		assertTrue(list.isGroupExpanded(0));
		assertEquals(3, list.getExpandableListAdapter().getChildrenCount(0));
		// With group 0 expanded, flat positions run header 0, group 1, first child 2, second child
		// 3.
		list.performItemClick(null, 3, 1); // its second city
		assertEquals(Activity.RESULT_OK, shadowOf(city).getResultCode());
		Intent result = shadowOf(city).getResultIntent();
		assertEquals("江苏", result.getStringExtra("prov"));
		assertEquals("苏州", result.getStringExtra("city"));

		// Hands the city screen's result back to main as if that screen had finished.
		shadowOf(main).receiveResult(pick, Activity.RESULT_OK, result);
		assertEquals("苏州", text(main, R.id.right_text));
		assertEquals("苏州", app().getCurrentCity());
		// A newly created main screen also shows the chosen city, so the choice is stored in the
		// app and not only in the view.
		assertEquals("苏州", text(main(), R.id.right_text));
	}

	@Test
	public void settingsClearCacheCheckUpdateAndAbout() {
		login();
		SettingActivity settings = Jobs.open(SettingActivity.class);
		settings.findViewById(R.id.clean_cache_rlayout).performClick();
		assertEquals("清除成功", ShadowToast.getTextOfLatestToast());
		settings.findViewById(R.id.check_update_rlayout).performClick();
		// The seed meta data carries no newer version, so the check reports the app as up to date.
		assertEquals("当前已是最新版哦！", ShadowToast.getTextOfLatestToast());
		settings.findViewById(R.id.update_car_info_rlayout).performClick();
		assertEquals("更新车库信息", ShadowToast.getTextOfLatestToast());
		settings.findViewById(R.id.about_rlayout).performClick();
		Activity about = Jobs.follow(Jobs.started(settings));
		about.findViewById(R.id.tel_layout).performClick();
		Intent call = Jobs.started(about);
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:400-555-0100", call.getDataString());
		about.findViewById(R.id.site_layout).performClick();
		assertEquals(Intent.ACTION_VIEW, Jobs.started(about).getAction());
	}

	@Test
	public void feedbackMessagesShowUnderTheGreetingAndStay() {
		login();
		SettingActivity settings = Jobs.open(SettingActivity.class);
		settings.findViewById(R.id.feed_back_rlayout).performClick();
		FeedbackActivity fb = (FeedbackActivity) Jobs.follow(Jobs.started(settings));
		ListView list = (ListView) fb.findViewById(R.id.lv_feedback);
		// The list starts with a single item, the greeting, which later reads back as type
		// dev_reply.
		assertEquals(1, list.getAdapter().getCount());
		EditText field = (EditText) fb.findViewById(R.id.et_content);
		for (String message : new String[] { "车源能再多些吗", "价格更新很及时" }) {
			field.setText(message);
			fb.findViewById(R.id.btn_send).performClick();
			// Each send clears the field and toasts success before the next message goes out.
			assertEquals("", field.getText().toString());
			assertEquals("反馈成功!", ShadowToast.getTextOfLatestToast());
		}
		assertEquals(3, list.getAdapter().getCount());
		// A fresh FeedbackActivity rebuilds its list from the stored conversation: greeting first,
		// then both messages in send order.
		ChatAdapter again = (ChatAdapter) ((ListView) Jobs.open(FeedbackActivity.class)
				.findViewById(R.id.lv_feedback)).getAdapter();
		assertEquals(3, again.getCount());
		assertEquals("dev_reply", again.getItem(0).type);
		assertEquals("车源能再多些吗", again.getItem(1).content);
		assertEquals("价格更新很及时", again.getItem(2).content);
		// The feedback contact is filled with the logged-in account's phone.
		assertEquals("13800000000", new FeedbackAgent(app()).getUserInfo().getContact().get("phone"));
	}

	@Test
	public void profileAvatarIsPickedCroppedAndUploaded() throws Exception {
		Server server = login();
		MainActivity main = main();
		main.findViewById(R.id.imgView_avatar).performClick();
		EditProfileActivity profile = (EditProfileActivity) Jobs.follow(Jobs.started(main));
		TextView right = (TextView) profile.findViewById(R.id.right_text);
		// The name field stays locked until the right button switches the screen from edit to save
		// mode.
		assertFalse(profile.findViewById(R.id.et_name).isEnabled());
		right.performClick();
		assertEquals("保存", right.getText().toString());
		assertTrue(profile.findViewById(R.id.et_name).isEnabled());

		// With no paths the image query is empty, while the scan call still turns the camera's
		// output path into a file Uri.
		Jobs.media();
		profile.findViewById(R.id.avatar_rLayout).performClick();
		// Dialog item 0 takes a photo with the camera; item 1, used below, picks from the gallery.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		Intent take = Jobs.started(profile);
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, take.getAction());
		// The camera returns no data, so the next started intent must be a crop whose data is the
		// EXTRA_OUTPUT Uri the app put in the capture intent.
		shadowOf(profile).receiveResult(take, Activity.RESULT_OK, null);
		assertEquals(take.getParcelableExtra(MediaStore.EXTRA_OUTPUT), Jobs.started(profile).getData());
		profile.findViewById(R.id.avatar_rLayout).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		Intent pick = Jobs.started(profile);
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		shadowOf(profile).receiveResult(pick, Activity.RESULT_OK,
				new Intent().setData(Uri.parse("content://media/external/images/media/7")));
		Intent crop = Jobs.started(profile);
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		Uri out = crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		// A real 40 by 40 JPEG is written at the crop's output path so the app can decode it; the
		// width check then proves that file was loaded into the avatar.
		Bitmap photo = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
		photo.eraseColor(0xFF3366CC);
		try (FileOutputStream os = new FileOutputStream(out.getPath())) {
			photo.compress(Bitmap.CompressFormat.JPEG, 90, os);
		}
		shadowOf(profile).receiveResult(crop, Activity.RESULT_OK, null);
		ImageView avatar = (ImageView) profile.findViewById(R.id.imgView_avatar);
		assertEquals(40, ((BitmapDrawable) avatar.getDrawable()).getBitmap().getWidth());

		right.performClick();
		// The button returns to 编辑 only after the upload has been answered.
		Jobs.await(() -> "编辑".equals(right.getText().toString()));
		assertEquals("上传成功", ShadowToast.getTextOfLatestToast());
		assertFalse(profile.findViewById(R.id.et_name).isEnabled());
		// After the upload the server stores an avatar path under /upload/.
		assertTrue(server.db().getJSONObject("account").getString("avatar").contains("/upload/"));
	}

	@Test
	public void plainPushPostsNotificationThatOpensSplash() throws Exception {
		Notification n = push("{\"title\":\"车源提醒\",\"text\":\"今日新增3辆车\"}");
		assertNotNull(n);
		assertEquals("车源提醒", shadowOf(n).getContentTitle());
		assertEquals("今日新增3辆车", shadowOf(n).getContentText());
		assertEquals(SplashActivity.class, classOf(shadowOf(n.contentIntent).getSavedIntent()));
	}

	// ------------------------------------------------------------------ rules

	/** The notification a push body posts, or null when none is posted. */
	private static Notification push(String body) {
		// Cancelling first leaves only this push's notification to be read.
		NotificationManager nm = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
		nm.cancelAll();
		Intent intent = new Intent(app(), PushIntentService.class).putExtra("body", body);
		// startCommand(0, 1) delivers the intent with no flags and start id 1.
		PushIntentService service = Robolectric.buildService(PushIntentService.class, intent).create()
				.startCommand(0, 1).get();
		// The service stopping itself marks the push as fully handled.
		Jobs.await(() -> shadowOf(service).isStoppedBySelf());
		List<Notification> all = shadowOf(nm).getAllNotifications();
		return all.isEmpty() ? null : all.get(0);
	}

	@Test
	public void promoPushOpensReservationsWhenLoggedInElseLoginAndNonJsonPostsNothing() {
		String promo = "{\"title\":\"促销\",\"text\":\"有人预约\",\"extra\":{\"type\":\"promo\",\"car_id\":\"5\"}}";
		Notification n = push(promo);
		assertNotNull(n.contentView);
		Intent open = shadowOf(n.contentIntent).getSavedIntent();
		// No login happened in this test, so the promo opens the login screen and still carries
		// car_id.
		assertEquals(LoginActivity.class, classOf(open));
		assertEquals("5", open.getStringExtra("car_id"));
		UserManager um = new UserManager(app(), "13800000000", "123456");
		// Saving the user info alone is enough for the next promo to count as logged in.
		um.SaveUserInfo(um);
		assertEquals(ReservationActivity.class, classOf(shadowOf(push(promo).contentIntent).getSavedIntent()));
		// A body that is not JSON posts no notification at all.
		assertNull(push("不是JSON"));
	}

	@Test
	public void badgeHiddenAtZeroNumberUpTo99AndNOver99() throws Exception {
		Server server = login();
		// With every collected car checked the count is 0 and the badge is hidden.
		JSONArray cars = server.db().getJSONArray("collected_cars");
		for (int i = 0; i < cars.length(); i++) {
			cars.getJSONObject(i).put("checked", true);
		}
		main();
		ActivityController<MainActivity> c = mains.get(0);
		Jobs.await(() -> text(c.get(), R.id.shop_count).length() > 0);
		assertEquals(View.GONE, badge(c.get()).getVisibility());
		for (int i = 0; i < 99; i++) {
			// Adds 99 copies of the first car marked unchecked, for a count of 99.
			cars.put(new JSONObject(cars.getJSONObject(0).toString()).put("checked", false));
		}
		// Pausing and resuming makes the main screen fetch the count again.
		c.pause().resume();
		Jobs.await(() -> badge(c.get()).getVisibility() == View.VISIBLE);
		assertEquals("99", badge(c.get()).getText().toString());
		// Unchecking the first car too makes 100, which the badge shows as N.
		cars.getJSONObject(0).put("checked", false);
		c.pause().resume();
		Jobs.await(() -> "N".equals(badge(c.get()).getText().toString()));
	}

	@Test
	@Config(shadows = NanjingGeocoder.class)
	public void mainScreenShowsStoredCityBeforeLocatedOne() {
		login();
		locate();
		// With no stored city the main screen shows the located one; once user_city's city key is
		// set, new main screens show that instead.
		assertEquals("南京", text(main(), R.id.right_text));
		app().getSharedPreferences("user_city", Context.MODE_PRIVATE).edit().putString("city", "成都").commit();
		assertEquals("成都", text(main(), R.id.right_text));
	}

	/** Gives the device a GPS fix and has the app's UserLocation read it. */
	private static void locate() {
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		// The shadowed geocoder ignores these coordinates and always answers with the same
		// address.
		fix.setLatitude(32.06);
		fix.setLongitude(118.79);
		fix.setTime(System.currentTimeMillis());
		LocationManager lm = (LocationManager) app().getSystemService(Context.LOCATION_SERVICE);
		shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
		UserLocation.getInstance().init(app()); // as DealerApplication does at its start
	}

	@Test
	@Config(shadows = NanjingGeocoder.class)
	public void cityHeaderReturnsLocatedCityOrAsksForGps() {
		login();
		CityActivity city = Jobs.open(CityActivity.class);
		((View) city.findViewById(R.id.city).getParent()).performClick();
		// Without a fix, tapping the header opens the system's location settings.
		assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, Jobs.started(city).getAction());
		locate();
		city = Jobs.open(CityActivity.class);
		// With a fix, the header shows province and city separated by three spaces, and tapping it
		// returns both as the result.
		assertTrue(Jobs.texts(city).contains("江苏   南京"));
		((View) city.findViewById(R.id.city).getParent()).performClick();
		assertEquals("南京", shadowOf(city).getResultIntent().getStringExtra("city"));
		assertEquals("江苏", shadowOf(city).getResultIntent().getStringExtra("prov"));
	}

	@Test
	public void updateCheckLatestNewerAndMalformed() throws Exception {
		Server server = login();
		// extra_data is read as version, a pipe, then release notes.
		update(server, "1.1|新功能");
		SettingActivity settings = Jobs.open(SettingActivity.class);
		settings.findViewById(R.id.check_update_rlayout).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("发现新版本1.1", shadowOf(dialog).getTitle().toString());
		// The dialog's message starts with the notes followed by a newline.
		assertTrue(shadowOf(dialog).getMessage().toString().startsWith("新功能\n"));
		main();
		// A new main screen checks on its own as well; its dialog title has a space before the
		// version.
		assertEquals("发现新版本 1.1", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
		// Without the pipe the entry is malformed, and the check shows an error toast.
		update(server, "1.1");
		settings.findViewById(R.id.check_update_rlayout).performClick();
		assertEquals("检查更新出错", ShadowToast.getTextOfLatestToast());

		// Versions compare part by part as numbers: 1.10 is newer than 1.9, 2.9.0 older than 2.10.0.
		PackageInfo installed = shadowOf(app().getPackageManager()).getInternalMutablePackageInfo(app().getPackageName());
		// The installed version is changed through Robolectric's mutable package info, so later
		// checks compare against it.
		installed.versionName = "1.9";
		// 1.10 counts as newer than 1.9 because each part is compared as a number.
		update(server, "1.10|新功能");
		main();
		assertEquals("发现新版本 1.10", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
		installed.versionName = "2.10.0";
		// 2.9.0 is older than 2.10.0, so no shown alert dialog, from the main screen or from
		// settings, may mention it.
		update(server, "2.9.0|旧版");
		main();
		settings.findViewById(R.id.check_update_rlayout).performClick();
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			assertFalse(d instanceof AlertDialog && String.valueOf(shadowOf((AlertDialog) d).getTitle()).contains("2.9.0"));
		}
	}

	@Test
	public void netStateWithWifiOffAndNoMobileRadioIsOffline() {
		ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no mobile network info registered, getNetState reports the device as offline.
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
		assertFalse(NetUtil.getNetState(app()));
	}

	@Test
	public void emptyFeedbackSendsNothing() {
		login();
		FeedbackActivity fb = Jobs.open(FeedbackActivity.class);
		fb.findViewById(R.id.btn_send).performClick();
		// An empty message raises no toast, stores no reply and leaves only the greeting in the
		// list.
		assertNull(ShadowToast.getTextOfLatestToast());
		assertEquals(0, new FeedbackAgent(app()).getDefaultConversation().getReplyList().size());
		assertEquals(1, ((ListView) fb.findViewById(R.id.lv_feedback)).getAdapter().getCount());
	}

	@Test
	public void profileSaveWithoutNewPhotoSendsNothing() throws Exception {
		Server server = login();
		String before = server.db().getJSONObject("account").getString("avatar");
		EditProfileActivity profile = Jobs.open(EditProfileActivity.class);
		TextView right = (TextView) profile.findViewById(R.id.right_text);
		right.performClick();
		right.performClick();
		// A second passes so any delayed work runs; the screen stays in save mode and the server's
		// avatar is unchanged.
		Jobs.pass(java.time.Duration.ofSeconds(1));
		assertEquals("保存", right.getText().toString());
		assertTrue(profile.findViewById(R.id.et_name).isEnabled());
		assertEquals(before, server.db().getJSONObject("account").getString("avatar"));
	}
}

/*
 * Drives the dealer app's shop screens end to end under Robolectric, against the server from
 * Jobs.serve, and asserts on both the bound rows and the server's stored JSON. Each test logs in
 * first, which sets the server field that the key lookups read. Shops built by shop() are recorded
 * so the teardown can settle pending jobs and destroy them. The list helpers unwrap the header
 * adapter and bind fresh rows, and texts flattens a row's visible text into a '|'-separated string
 * for the assertions to search. A child activity's result is handed back to its caller explicitly
 * with receiveResult.
 */
package com.dalritor.dealer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dalritor.dealer.activity.category.CategoryActivity;
import com.dalritor.dealer.activity.main.MainActivity;
import com.dalritor.dealer.activity.my.CustomerDetails;
import com.dalritor.dealer.activity.my.DiscountActivity;
import com.dalritor.dealer.activity.my.FilterActivity;
import com.dalritor.dealer.activity.my.MyShopActivity;
import com.dalritor.dealer.activity.my.ReservationActivity;
import com.dalritor.dealer.activity.my.WriteContactActivity;
import com.dalritor.dealer.activity.tool.SellCarActivity;
import com.dalritor.dealer.server.Server;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ShopJobsTest {
	/**
	 * Holds only the controllers built by shop(). A test that builds a controller itself must
	 * destroy it itself.
	 */
	private final List<ActivityController<?>> opened = new ArrayList<ActivityController<?>>();
	/**
	 * Set by login(), and read by the JSON row lookup, so that lookup needs a logged-in test.
	 */
	private Server server;

	/** DiscountActivity's tab fragments are shared until their shop is destroyed: each shop is closed after its test. */
	@After
	public void close() {
		// Pending jobs are settled first; then the shops are torn down in the order they were
		// opened.
		Jobs.settle();
		for (ActivityController<?> c : opened) {
			c.pause().stop().destroy();
		}
	}

	// ---------------------------------------------------------------- helpers

	private void login() {
		server = Jobs.serve();
		Jobs.login();
	}

	private DiscountActivity shop() {
		ActivityController<DiscountActivity> c = Robolectric.buildActivity(DiscountActivity.class).setup();
		opened.add(c);
		DiscountActivity shop = c.get();
		// Returns only after both the sale tab and the sold tab show rows, so every test starts
		// from loaded lists.
		Jobs.await(() -> count(list(shop.timeDiscountFragment)) > 0 && count(list(shop.tradedFragment)) > 0);
		return shop;
	}

	private static ListView list(Fragment fragment) {
		return (ListView) fragment.getView().findViewById(R.id.listview);
	}

	private static ListView list(Activity activity) {
		return (ListView) activity.findViewById(R.id.listview);
	}

	private static ListAdapter adapter(ListView list) {
		// The cast requires a HeaderViewListAdapter. Unwrapping it makes counts and positions
		// cover data rows only.
		return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
	}

	private static int count(ListView list) {
		return adapter(list).getCount();
	}

	/** Row i as the list's adapter binds it. */
	private static View row(ListView list, int i) {
		// With a null convertView the adapter builds a new row on each call, so a returned row is
		// a snapshot. After any change, tests fetch the row again.
		return adapter(list).getView(i, null, list);
	}

	/** The row whose texts hold text. */
	private static View row(ListView list, String text) {
		// Returns the first match in adapter order and fails the test when no row matches.
		for (int i = 0; i < count(list); i++) {
			View row = row(list, i);
			if (texts(row).contains(text)) {
				return row;
			}
		}
		throw new AssertionError("no row " + text);
	}

	/**
	 * Example: a row that shows a title and a price gives "title|price|".
	 */
	private static String texts(View view) {
		StringBuilder out = new StringBuilder();
		collect(view, out);
		return out.toString();
	}

	private static void collect(View view, StringBuilder out) {
		// A hidden or gone view is skipped together with its whole subtree, so text set on hidden
		// views never appears.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		// An empty TextView adds nothing, not even a separator.
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			out.append(((TextView) view).getText()).append('|');
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), out);
			}
		}
	}

	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	private static String text(Activity activity, int id) {
		return text(activity.getWindow().getDecorView(), id);
	}

	private static void toast(String text) {
		Jobs.await(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	private static void click(Activity activity, int id) {
		activity.findViewById(id).performClick();
	}

	private JSONObject row(String list, String key, int value) throws Exception {
		JSONArray a = server.db().getJSONArray(list);
		// Scans from the end, so among duplicates the most recently appended entry wins. Returns
		// null when nothing matches.
		for (int i = a.length() - 1; i >= 0; i--) {
			if (a.getJSONObject(i).getInt(key) == value) {
				return a.getJSONObject(i);
			}
		}
		return null;
	}

	// ---------------------------------------------------------------- DiscountActivity

	@Test
	public void shopPromotesACarAndSellsItFromThePromotingTab() throws Exception {
		login();
		DiscountActivity shop = shop();
		ListView sale = list(shop.timeDiscountFragment), promo = list(shop.discountingFragment),
				sold = list(shop.tradedFragment);
		// The logged-in shop starts with four cars for sale and two sold. A positive height shows
		// that the sale list was laid out.
		assertEquals(4, count(sale));
		assertEquals(2, count(sold));
		assertTrue(sale.getHeight() > 0);

		row(sale, "凯美瑞").findViewById(R.id.specialcar).performClick();
		Dialog deals = ShadowDialog.getLatestDialog();
		assertEquals("10.67", text(deals.getWindow().getDecorView(), R.id.dialog_selling));
		deals.findViewById(R.id.dialog_btn).performClick();
		toast("加入特卖成功!");
		Jobs.await(() -> count(promo) == 2);
		assertEquals(View.VISIBLE, shop.findViewById(R.id.discounting_ind).getVisibility());
		// (?s) lets . cross line breaks. The remaining time is accepted in either of two readings,
		// so the check doesn't depend on how much time passed since the promotion was made.
		assertTrue(texts(row(promo, "凯美瑞")).matches("(?s).*特卖价: 10.67万\\|剩余(2天23|3天0)小时.*"));
		Jobs.await(() -> texts(row(sale, "凯美瑞")).contains("特卖中"));

		// Selling the other promoted car moves it to the sold tab, which grows from two rows to
		// three, while the promotions drop to one.
		row(promo, "宝马3系").findViewById(R.id.deals_btn).performClick();
		Jobs.await(() -> count(sold) == 3 && count(promo) == 1);
		assertEquals(View.VISIBLE, shop.findViewById(R.id.Traded_ind).getVisibility());
		// The new sale is bound first in the sold list, labelled as sold through the promotion; a
		// car sold earlier keeps its offline-sale label.
		assertTrue(texts(row(sold, 0)).contains("宝马3系"));
		assertTrue(texts(row(sold, 0)).contains("特卖售出"));
		assertTrue(texts(row(sold, "卡罗拉")).contains("线下售出"));
	}

	@Test
	public void shopFilterReloadsTheListAndSoldMovesTheCar() {
		login();
		DiscountActivity shop = shop();
		ListView sale = list(shop.timeDiscountFragment), sold = list(shop.tradedFragment);
		click(shop, R.id.append);
		Intent toFilter = Jobs.started(shop);
		FilterActivity filter = (FilterActivity) Jobs.follow(toFilter);
		click(filter, R.id.carmodel);
		Intent toPicker = Jobs.started(filter);
		assertEquals(CategoryActivity.class.getName(), toPicker.getComponent().getClassName());
		// The category screen is never run. Its result, with a brand slug and name, is handed to
		// the filter directly.
		shadowOf(filter).receiveResult(toPicker, Activity.RESULT_OK,
				new Intent().putExtra("brandSlug", "volkswagen").putExtra("brandName", "大众"));
		assertEquals("大众", text(filter, R.id.carmodel));
		((EditText) filter.findViewById(R.id.mileage)).setText("5");
		click(filter, R.id.submit);
		// The filter's own result code and intent are forwarded to the shop, which reloads the
		// sale tab with the filter applied: one car matches.
		shadowOf(shop).receiveResult(toFilter, shadowOf(filter).getResultCode(), shadowOf(filter).getResultIntent());
		Jobs.await(() -> count(sale) == 1);
		assertTrue(texts(row(sale, 0)).contains("朗逸"));

		// Marking the only filtered car sold empties the sale tab, which then shows its empty
		// view, and adds the car to the sold tab as an offline sale.
		row(sale, 0).findViewById(R.id.sellcar).performClick();
		toast("成功标记为已售出");
		Jobs.await(() -> count(sale) == 0 && count(sold) == 3);
		assertEquals(View.VISIBLE, shop.timeDiscountFragment.getView().findViewById(R.id.empty).getVisibility());
		assertTrue(texts(row(sold, "朗逸")).contains("线下售出"));
	}

	@Test
	public void recreatedShopTakesTheFilterAndTheNextShopHasItsOwnTabs() {
		login();
		ActivityController<DiscountActivity> c = Robolectric.buildActivity(DiscountActivity.class).setup();
		Jobs.await(() -> count(list(c.get().timeDiscountFragment)) > 0);
		// Kept to compare with the fragment of a shop built after this controller is destroyed.
		Fragment first = c.get().discountingFragment;
		// Recreation replaces the activity. The filter result, given directly as the extras mile
		// and brand, goes to the new instance.
		c.recreate();
		DiscountActivity shop = c.get();
		click(shop, R.id.append);
		shadowOf(shop).receiveResult(Jobs.started(shop), Activity.RESULT_OK, new Intent().putExtra("mile", "5")
				.putExtra("brand", "volkswagen"));
		Jobs.await(() -> count(list(shop.timeDiscountFragment)) == 1);
		Jobs.settle();
		// This controller is not in opened, so the test destroys it itself. Once it is destroyed,
		// the next shop must get its own tab fragments rather than these.
		c.pause().stop().destroy();
		assertNotSame(first, shop().discountingFragment);
	}

	@Test
	public void dealsDialogChecksThePriceAndRemembersDaysAndCity() throws Exception {
		login();
		DiscountActivity shop = shop();
		ListView sale = list(shop.timeDiscountFragment);
		row(sale, "凯美瑞").findViewById(R.id.specialcar).performClick();
		Dialog deals = ShadowDialog.getLatestDialog();
		EditText price = (EditText) deals.findViewById(R.id.dialog_selling);
		price.setText("9.705");
		// The price field keeps at most two decimals and drops the extra digit instead of
		// rounding: 9.705 becomes 9.70.
		assertEquals("9.70", price.getText().toString());
		price.setText("");
		// An empty price and a price above the listed one are each refused with a toast, and the
		// dialog stays open.
		deals.findViewById(R.id.dialog_btn).performClick();
		assertEquals("请输入特卖价", ShadowToast.getTextOfLatestToast());
		price.setText("11");
		deals.findViewById(R.id.dialog_btn).performClick();
		assertEquals("特卖价格不得高于挂牌价", ShadowToast.getTextOfLatestToast());
		assertTrue(deals.isShowing());

		price.setText("10");
		deals.findViewById(R.id.seven_day).performClick();
		deals.findViewById(R.id.city_chengdu).performClick();
		deals.findViewById(R.id.dialog_btn).performClick();
		toast("加入特卖成功!");
		// The promotion stored for car 2002 carries the chosen days, city and price.
		JSONObject p = row("promotions", "car_id", 2002);
		assertEquals(7, p.getInt("last_days"));
		assertEquals("成都", p.getString("city"));
		assertEquals(10.0, p.getDouble("promote_price"), 0);

		Jobs.await(() -> texts(row(sale, "凯美瑞")).contains("特卖中"));
		row(sale, "朗逸").findViewById(R.id.specialcar).performClick();
		Dialog next = ShadowDialog.getLatestDialog();
		// The next dialog opens with the previous choices of seven days and city already checked.
		assertTrue(((CompoundButton) next.findViewById(R.id.seven_day)).isChecked());
		assertTrue(((CompoundButton) next.findViewById(R.id.city_chengdu)).isChecked());
	}

	@Test
	public void promotionCountsDownAndAtItsEndReloadsAndNotifies() throws Exception {
		login();
		// Moves promotion 5001's end to 2.5 s from now, so it ends between the two ticks below.
		row("promotions", "promo_id", 5001).put("end", System.currentTimeMillis() + 2500);
		DiscountActivity shop = shop();
		ListView sale = list(shop.timeDiscountFragment), promo = list(shop.discountingFragment);
		Jobs.await(() -> count(promo) == 1);
		String before = text(row(promo, 0), R.id.dis_time);
		// With under three seconds left, the bound time shows zero days, hours and minutes.
		assertTrue(before, before.startsWith("剩余0天0小时0分"));
		// A recycled row whose item has run out shows no time left.
		JSONObject item = (JSONObject) adapter(promo).getItem(0);
		// The item's remaining time is saved and put back after the check, so the later ticks see
		// the real value.
		long left = item.getLong("remain_view");
		View shown = row(promo, 0);
		item.put("remain_view", -1);
		// Rebinding into the row just shown, as a recycling list would, must clear the time when
		// remain_view is negative.
		assertEquals("", text(adapter(promo).getView(0, shown, promo), R.id.dis_time));
		item.put("remain_view", left);
		NotificationManager nm = (NotificationManager) shop.getSystemService(Context.NOTIFICATION_SERVICE);
		// The fragment counts the wall clock's seconds on each tick: tick k comes just over k s after the load.
		// The second tick comes late, past the second in which the promotion ends.
		long loaded = System.currentTimeMillis();
		for (int k : new int[] { 1, 4 }) {
			// Sleeps until 100 ms past k seconds after the load, and never for a negative time if
			// already late. Ticks land near 1.1 s, before the 2.5 s end, and near 4.1 s, after it.
			Thread.sleep(Math.max(0, loaded + k * 1000 + 100 - System.currentTimeMillis()));
			Jobs.pass(Duration.ofSeconds(1));
			if (k == 1) {
				assertFalse(before.equals(text(row(promo, 0), R.id.dis_time)));
			}
		}
		// The late tick finds the promotion over and posts the expiry notice. After the reload,
		// the promotion list is empty and the car's sale row offers to promote it again.
		assertEquals("您有一辆特卖车已经到期，请登陆查看", shadowOf(nm).getAllNotifications().get(0).tickerText);
		Jobs.await(() -> count(promo) == 0 && texts(row(sale, "宝马3系")).contains("再次特卖"));
		assertEquals(View.VISIBLE, shop.findViewById(R.id.time_discount_ind).getVisibility());
	}

	// ---------------------------------------------------------------- MyShopActivity

	@Test
	public void myShopMarksTwoCheckedCarsSold() throws Exception {
		login();
		MyShopActivity shop = Jobs.open(MyShopActivity.class);
		ListView list = list(shop);
		Jobs.await(() -> count(list) == 4);
		TextView action = (TextView) shop.findViewById(R.id.right_text);
		// The header action reads as mark-as-sold and switches to its done label while selecting.
		assertEquals("标记为售出", action.getText().toString());
		action.performClick();
		assertEquals("完成", action.getText().toString());
		// Two cars are checked. The second press sends them: both become sold on the server, the
		// list drops to the other two, and selection ends with the check boxes hidden.
		row(list, "朗逸").findViewById(R.id.check).performClick();
		row(list, "雅阁").findViewById(R.id.check).performClick();
		action.performClick();
		toast("标记成功!");
		Jobs.await(() -> count(list) == 2);
		assertEquals("sold", row("dealer_cars", "car_id", 2001).getString("state"));
		assertEquals("sold", row("dealer_cars", "car_id", 2003).getString("state"));
		assertEquals("标记为售出", action.getText().toString());
		assertEquals(View.GONE, row(list, 0).findViewById(R.id.check).getVisibility());
	}

	@Test
	public void myShopWithNoneCheckedSaysSoAndSendsNothing() throws Exception {
		login();
		MyShopActivity shop = Jobs.open(MyShopActivity.class);
		ListView list = list(shop);
		Jobs.await(() -> count(list) == 4);
		TextView action = (TextView) shop.findViewById(R.id.right_text);
		action.performClick();
		// In selection mode only some rows get a check box.
		assertEquals(View.VISIBLE, row(list, "朗逸").findViewById(R.id.check).getVisibility());
		assertEquals(View.GONE, row(list, "宝马3系").findViewById(R.id.check).getVisibility());
		// Pressing done with nothing checked shows a toast, stays in selection mode, and leaves
		// car 2001 on sale on the server.
		action.performClick();
		assertEquals("你未选择需要标记的车辆", ShadowToast.getTextOfLatestToast());
		assertEquals("完成", action.getText().toString());
		assertEquals("sale", row("dealer_cars", "car_id", 2001).getString("state"));
	}
	// ---------------------------------------------------------------- SellCarActivity

	private static File photo(File file) throws Exception {
		// Missing parent directories are created, so a path under the cache dir or a camera output
		// URI can be written.
		file.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(file);
		// A small 60x40 JPEG gives the picker and the upload a real image file to read.
		Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		out.close();
		return file;
	}

	/**
	 * Writes n photos, g0.jpg onward, into the cache dir and hands their paths to Jobs.media for
	 * the gallery picker.
	 */
	private static void gallery(int n) throws Exception {
		String[] paths = new String[n];
		for (int i = 0; i < n; i++) {
			paths[i] = photo(new File(RuntimeEnvironment.getApplication().getCacheDir(), "g" + i + ".jpg")).getPath();
		}
		Jobs.media(paths);
	}

	/**
	 * Slot i of photo_layout wraps a group in which child 0 holds the image and its state tag and
	 * child 1 is the delete control.
	 */
	private static View slot(SellCarActivity sell, int i, int child) {
		ViewGroup photos = (ViewGroup) sell.findViewById(R.id.photo_layout);
		return ((ViewGroup) ((ViewGroup) photos.getChildAt(i)).getChildAt(0)).getChildAt(child);
	}

	/** The slot's state: null or "" empty, else the uploaded image's URL. */
	private static Object tag(SellCarActivity sell, int i) {
		return slot(sell, i, 0).getTag();
	}

	private static View popup(int id) {
		PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		return pop.getContentView().findViewById(id);
	}

	private static boolean uploaded(SellCarActivity sell) {
		// All nine slots are scanned. A slot counts as busy only while its tag is "uploading".
		for (int i = 0; i < 9; i++) {
			if ("uploading".equals(tag(sell, i))) {
				return false;
			}
		}
		return true;
	}

	/** Taps a slot, picks the first n of the gallery's photos in PhotoSelectorActivity, waits for the uploads. */
	private static Intent pick(SellCarActivity sell, int tapped, int n) {
		slot(sell, tapped, 0).performClick();
		// The popup's gallery option starts the picker. Grid items 0 to n-1 are picked, and the
		// confirmed result is forwarded to the sell screen.
		popup(R.id.layout_get_pic).performClick();
		Intent toPicker = Jobs.started(sell);
		Activity picker = Jobs.follow(toPicker);
		GridView grid = (GridView) picker.findViewById(R.id.gv_photos_ar);
		for (int i = 0; i < n; i++) {
			grid.performItemClick(null, i, i);
		}
		click(picker, R.id.btn_right_lh);
		shadowOf(sell).receiveResult(toPicker, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
		// Waits until no slot is uploading, then returns the picker intent so callers can read its
		// key_max extra.
		Jobs.await(() -> uploaded(sell));
		return toPicker;
	}

	/**
	 * Sets year, month and day on the latest dialog's pickers and confirms. The day is set even
	 * when the dialog hides its day picker.
	 */
	private static void date(Activity activity, int row, int year, int month, int day) {
		click(activity, row);
		Dialog dialog = ShadowDialog.getLatestDialog();
		((NumberPicker) dialog.findViewById(R.id.year)).setValue(year);
		((NumberPicker) dialog.findViewById(R.id.month)).setValue(month);
		((NumberPicker) dialog.findViewById(R.id.day)).setValue(day);
		dialog.findViewById(R.id.ok).performClick();
	}

	private static void city(SellCarActivity sell) {
		click(sell, R.id.layout_city);
		shadowOf(sell).receiveResult(Jobs.started(sell), Activity.RESULT_OK,
				new Intent().putExtra("prov", "江苏").putExtra("city", "南京"));
	}

	private static void colour(SellCarActivity sell) {
		// Picks the popup's second colour entry, which the posting test sees as white.
		click(sell, R.id.layout_car_color);
		((ViewGroup) popup(R.id.layout)).getChildAt(1).performClick();
	}

	@Test
	public void sellCarPostsTheCarWhichThenShowsInTheShop() throws Exception {
		login();
		// The posting tests wait for the application to be ready before using the sell screen.
		Jobs.await(() -> DealerApplication.getInstance().getReady());
		gallery(1);
		DiscountActivity shop = shop();
		ViewGroup tab = (ViewGroup) list(shop.timeDiscountFragment).getParent().getParent();
		tab.getChildAt(tab.getChildCount() - 1).performClick(); // the tab's 我要卖车, not a row's 标记已售
		SellCarActivity sell = (SellCarActivity) Jobs.follow(Jobs.started(shop));

		click(sell, R.id.layout_car_type);
		Intent toCategory = Jobs.started(sell);
		CategoryActivity category = (CategoryActivity) Jobs.follow(toCategory);
		ListView brands = (ListView) category.findViewById(R.id.list);
		// Brand rows are matched by their text, and every matching row is clicked.
		for (int i = 0; i < brands.getCount(); i++) {
			if (String.valueOf(brands.getItemAtPosition(i)).contains("大众")) {
				brands.performItemClick(null, i, i);
			}
		}
		// The model list lives in a fragment under container_model, so the test waits for that
		// list view to exist before using it.
		Jobs.await(() -> category.findViewById(R.id.container_model).findViewById(android.R.id.list) != null);
		ListView models = (ListView) category.findViewById(R.id.container_model).findViewById(android.R.id.list);
		Jobs.await(() -> models.getCount() == 3);
		// Picks the second of three models, then the detail row with the wanted model year.
		models.performItemClick(null, 1, 1);
		ListView details = (ListView) category.findViewById(R.id.listview);
		Jobs.await(() -> details.getCount() == 3);
		for (int i = 0; i < details.getCount(); i++) {
			if (String.valueOf(details.getItemAtPosition(i)).contains("2015款")) {
				details.performItemClick(null, i, i);
			}
		}
		shadowOf(sell).receiveResult(toCategory, shadowOf(category).getResultCode(), shadowOf(category).getResultIntent());
		assertEquals("朗逸 2015款 1.6L 手动风尚版", text(sell, R.id.tv_car_type));

		click(sell, R.id.layout_date_license);
		Dialog licence = ShadowDialog.getLatestDialog();
		NumberPicker years = (NumberPicker) licence.findViewById(R.id.year);
		// For this model the licence years run from 2015 to 2017, and the licence dialog asks only
		// for year and month.
		assertEquals(2015, years.getMinValue());
		assertEquals(2017, years.getMaxValue());
		assertEquals(View.GONE, licence.findViewById(R.id.day).getVisibility());
		years.setValue(2016);
		((NumberPicker) licence.findViewById(R.id.month)).setValue(5);
		licence.findViewById(R.id.ok).performClick();
		assertEquals("2016年5月", text(sell, R.id.tv_date_license));

		((EditText) sell.findViewById(R.id.et_distance_run)).setText("3.5");
		city(sell);
		((EditText) sell.findViewById(R.id.et_rmb)).setText("9.8");
		colour(sell);
		assertEquals("白色", text(sell, R.id.car_color));
		click(sell, R.id.layout_car_baoxian);
		NumberPicker insured = (NumberPicker) ShadowDialog.getLatestDialog().findViewById(R.id.year);
		assertEquals(2000, insured.getMinValue());
		// Insurance years run from 2000 to six years past the current year. The dialog opened only
		// to check this is dismissed, and date() opens a fresh one.
		assertEquals(Calendar.getInstance().get(Calendar.YEAR) + 6, insured.getMaxValue());
		ShadowDialog.getLatestDialog().dismiss();
		date(sell, R.id.layout_car_baoxian, 2027, 3, 15);
		assertEquals("2027年3月15日", text(sell, R.id.baoxian_text));
		date(sell, R.id.layout_car_nianjian, 2026, 8, 1);
		((EditText) sell.findViewById(R.id.ed_guohu)).setText("1");

		click(sell, R.id.layout_extra_msg);
		Intent toNote = Jobs.started(sell);
		Activity note = Jobs.follow(toNote);
		((EditText) note.findViewById(R.id.et_msg)).setText("一手车");
		click(note, R.id.btn_confirm);
		shadowOf(sell).receiveResult(toNote, shadowOf(note).getResultCode(), shadowOf(note).getResultIntent());
		assertEquals("一手车", text(sell, R.id.tv_msg));
		// One gallery photo is uploaded into slot 0 before submitting.
		pick(sell, 0, 1);

		click(sell, R.id.btn_next_step);
		toast("发布成功");
		assertEquals(Activity.RESULT_OK, shadowOf(sell).getResultCode());
		JSONArray cars = server.db().getJSONArray("dealer_cars");
		// The posted car is the last entry of dealer_cars. Its dates are stored as year-month-day
		// without zero padding, and its first image is the URL held in slot 0's tag.
		JSONObject car = cars.getJSONObject(cars.length() - 1);
		assertEquals("lavida-2015-16mt", car.getString("model_detail"));
		assertEquals("2027-3-15", car.getString("mandatory_insurance"));
		assertEquals("2026-8-1", car.getString("examine_insurance"));
		assertEquals("1", car.getString("transfer_owner"));
		assertEquals(tag(sell, 0), car.getJSONArray("images").getString(0));

		MyShopActivity myShop = Jobs.open(MyShopActivity.class);
		Jobs.await(() -> count(list(myShop)) == 5);
		// The new car heads My Shop's list, with its mileage, licence date and price in the row
		// text.
		assertTrue(texts(row(list(myShop), 0)).contains("朗逸 2015款 1.6L 手动风尚版|3.5万公里  2016年5月上牌|￥9.8万元"));
	}

	/**
	 * Submits and checks the latest toast, which names the first field still missing or invalid.
	 */
	private static void submit(SellCarActivity sell, String message) {
		click(sell, R.id.btn_next_step);
		assertEquals(message, ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void sellCarChecksEachFieldInOrder() throws Exception {
		login();
		Jobs.await(() -> DealerApplication.getInstance().getReady());
		SellCarActivity sell = Jobs.open(SellCarActivity.class);
		submit(sell, "请选择车辆型号!");
		// Without a model the licence date can't be picked, and the same car-type toast comes
		// back.
		click(sell, R.id.layout_date_license);
		assertEquals("请选择车辆型号!", ShadowToast.getTextOfLatestToast());
		click(sell, R.id.layout_car_type);
		// A made-up category result supplies slugs, names and the model's year range.
		shadowOf(sell).receiveResult(Jobs.started(sell), Activity.RESULT_OK, new Intent()
				.putExtra("brandSlug", "toyota").putExtra("modelSlug", "camry").putExtra("modelName", "凯美瑞")
				.putExtra("modelDetailSlug", "camry-2012-20").putExtra("modelDetailName", "2012款 2.0G 舒适版")
				.putExtra("minyear", "2012").putExtra("maxyear", "2014"));
		submit(sell, "请选择上牌时间!");
		date(sell, R.id.layout_date_license, 2013, 4, 1);
		submit(sell, "请输入里程!");
		EditText mile = (EditText) sell.findViewById(R.id.et_distance_run);
		// 100.00 fails the format check, 100.5 fails the 0 to 100 range check, and 100 passes.
		mile.setText("100.00");
		submit(sell, "请输入正确的公里数，小数和整数均不能超过2位数!");
		mile.setText("100.5");
		submit(sell, "请填写正确的行驶里程（0-100万公里）");
		mile.setText("100");
		submit(sell, "请选择城市!");
		city(sell);
		submit(sell, "请填写价格!");
		EditText price = (EditText) sell.findViewById(R.id.et_rmb);
		// Both 0 and a lone decimal point are refused as prices.
		price.setText("0");
		submit(sell, "请确定填写价格!");
		price.setText(".");
		submit(sell, "请确定填写价格!");
		price.setText("6");
		submit(sell, "请选择车辆颜色!");
		colour(sell);
		submit(sell, "请选择保险到期时间!");
		date(sell, R.id.layout_car_baoxian, 2027, 1, 2);
		submit(sell, "请选择年检过期时间!");
		date(sell, R.id.layout_car_nianjian, 2027, 1, 2);
		submit(sell, "请输入过户次数!");
		((EditText) sell.findViewById(R.id.ed_guohu)).setText("0");
		submit(sell, "请至少选择一张图片");
		// Every check failed before posting, so the screen stays open.
		assertFalse(sell.isFinishing());
	}

	@Test
	public void sellCarPhotosFillTheFreeSlotsInOrderAndDelete() throws Exception {
		login();
		gallery(3);
		SellCarActivity sell = Jobs.open(SellCarActivity.class);
		// Tapping slot 5 still fills the free slots from the start, so the two photos land in
		// slots 0 and 1. With no slot filled, the picker may return up to nine.
		Intent toPicker = pick(sell, 5, 2);
		assertEquals(9, toPicker.getIntExtra("key_max", 0));
		assertTrue(String.valueOf(tag(sell, 0)).startsWith(server.url() + "/upload/"));
		assertTrue(String.valueOf(tag(sell, 1)).startsWith(server.url() + "/upload/"));
		assertNull(tag(sell, 2));
		assertEquals(View.VISIBLE, slot(sell, 1, 1).getVisibility());

		// Deleting slot 0 sets its tag to an empty string and hides its delete control. Never-used
		// slots keep a null tag.
		slot(sell, 0, 1).performClick();
		assertEquals("", tag(sell, 0));
		assertEquals(View.GONE, slot(sell, 0, 1).getVisibility());
		Object second = tag(sell, 1);
		// With eight slots free, the two new photos go first into the emptied slot 0 and then into
		// slot 2, and slot 1 keeps its URL.
		toPicker = pick(sell, 7, 2);
		assertEquals(8, toPicker.getIntExtra("key_max", 0));
		assertTrue(String.valueOf(tag(sell, 0)).startsWith(server.url()));
		assertEquals(second, tag(sell, 1));
		assertTrue(String.valueOf(tag(sell, 2)).startsWith(server.url()));

		// A camera photo goes into the tapped slot itself: slot 6 is filled while slot 3 stays
		// empty.
		shoot(sell, 6);
		Jobs.await(() -> uploaded(sell));
		assertTrue(String.valueOf(tag(sell, 6)).startsWith(server.url()));
		assertNull(tag(sell, 3));

		// A photo still uploading holds its slot, and deleting it meanwhile leaves the slot empty.
		shoot(sell, 3);
		slot(sell, 4, 0).performClick();
		popup(R.id.layout_get_pic).performClick();
		// Four of the nine slots are free, because slots 0, 1, 2 and 6 and the uploading slot 3
		// all count as taken.
		assertEquals(4, Jobs.started(sell).getIntExtra("key_max", 0));
		slot(sell, 3, 1).performClick();
		Jobs.settle();
		// When the pending upload settles, slot 3 stays empty instead of taking its URL.
		assertEquals("", tag(sell, 3));
	}

	/** Takes a camera photo into slot i and crops it; its upload is then under way. */
	private static void shoot(SellCarActivity sell, int i) throws Exception {
		slot(sell, i, 0).performClick();
		popup(R.id.layout_take_pic).performClick();
		Intent camera = Jobs.started(sell);
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		// The photo is written where the camera intent's output URI points, before the camera
		// result is returned.
		photo(new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()));
		shadowOf(sell).receiveResult(camera, Activity.RESULT_OK, new Intent());
		Intent crop = Jobs.started(sell);
		// A successful capture starts a crop, and the crop's OK result starts the upload.
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		shadowOf(sell).receiveResult(crop, Activity.RESULT_OK, new Intent());
	}

	@Test
	public void sellCarPhotosThatFailToUploadLeaveTheirSlotsAndTheBatchEnds() throws Exception {
		login();
		gallery(2);
		SellCarActivity sell = Jobs.open(SellCarActivity.class);
		// The server address is saved and restored in finally, so later steps reach the test
		// server again even if picking throws.
		String address = System.getProperty("dealer.server");
		System.setProperty("dealer.server", "http://127.0.0.1:1"); // the network is down: nothing answers there
		try {
			pick(sell, 0, 2);
			Jobs.settle();
		} finally {
			System.setProperty("dealer.server", address);
		}
		// The failed uploads show a toast, the latest dialog is closed, and slot 0 is left empty
		// with its delete control hidden.
		assertTrue(ShadowToast.showedToast("图片上传失败"));
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertEquals("", tag(sell, 0));
		assertEquals(View.GONE, slot(sell, 0, 1).getVisibility());
		// With the address restored, the same slot takes a photo that uploads.
		pick(sell, 0, 1);
		Jobs.settle();
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertTrue(String.valueOf(tag(sell, 0)).startsWith(server.url()));
	}

	// ---------------------------------------------------------------- WriteContactActivity

	@Test
	public void writeContactSavesTheNameAndReturnsIt() {
		login();
		WriteContactActivity contact = Jobs.open(WriteContactActivity.class);
		// The phone field comes filled from the login, and the name field starts empty.
		assertEquals("13800000000", text(contact, R.id.tel));
		assertEquals("", text(contact, R.id.name));
		((EditText) contact.findViewById(R.id.name)).setText("王建国");
		click(contact, R.id.submit);
		assertTrue(contact.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(contact).getResultCode());
		// A freshly opened screen shows the saved name.
		assertEquals("王建国", text(Jobs.open(WriteContactActivity.class), R.id.name));
	}

	@Test
	public void writeContactRefusesAnEmptyOrOverLongName() {
		login();
		WriteContactActivity contact = Jobs.open(WriteContactActivity.class);
		click(contact, R.id.submit);
		assertEquals("请填写联系人!", ShadowToast.getTextOfLatestToast());
		((EditText) contact.findViewById(R.id.name)).setText("王建国王建国王建国王建");
		click(contact, R.id.submit);
		assertEquals("联系人过长,请重新输入!", ShadowToast.getTextOfLatestToast());
		assertFalse(contact.isFinishing());
	}

	// ---------------------------------------------------------------- ReservationActivity

	@Test
	public void reservationsOpenTheCustomersOfAPromotion() throws Exception {
		login();
		// The type extra promo selects the promotion reservations.
		Intent it = new Intent(RuntimeEnvironment.getApplication(), ReservationActivity.class).putExtra("type", "promo");
		ReservationActivity reservations = Jobs.open(ReservationActivity.class, it);
		ListView list = list(reservations);
		Jobs.await(() -> count(list) == 2);
		// Row 0 is a running promotion with view and booking counts and no sold time; row 1 is a
		// sold promotion.
		String promoting = texts(row(list, 0)), sold = texts(row(list, 1));
		assertTrue(promoting, promoting.contains("宝马3系 2013款 320i 进取型|挂牌价：20.5万|特卖价：19.2万|特卖时间：20"));
		assertTrue(promoting, promoting.contains("已有80用户看过|已有2用户预约"));
		assertFalse(promoting.contains("售出时间"));
		assertTrue(sold, sold.contains("帕萨特") && sold.contains("售出时间：20"));

		list.performItemClick(null, 1, 0);
		CustomerDetails customers = (CustomerDetails) Jobs.follow(Jobs.started(reservations));
		ListView people = list(customers);
		Jobs.await(() -> count(people) == 2);
		View first = row(people, 0);
		// The first customer row shows the second stored customer of promotion 5001, with its time
		// formatted as yyyy-MM-dd HH:mm in the default time zone.
		long time = row("promotions", "promo_id", 5001).getJSONArray("customers").getJSONObject(1).getLong("time");
		assertEquals("刘女士", text(first, R.id.contact_name));
		assertEquals(new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(time)),
				text(first, R.id.contact_data));
		first.findViewById(R.id.contact_phone).performClick();
		Intent dial = Jobs.started(customers);
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		// Tapping the phone opens the dialler with a tel: URI instead of placing a call.
		assertEquals("tel:13987654321", dial.getDataString());

		// Going back from reservations starts MainActivity and finishes this screen.
		reservations.onBackPressed();
		assertEquals(MainActivity.class.getName(), Jobs.started(reservations).getComponent().getClassName());
		assertTrue(reservations.isFinishing());
	}
}

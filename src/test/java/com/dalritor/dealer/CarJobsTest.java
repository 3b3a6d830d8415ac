/*
 * Robolectric tests for the car screens. Each test runs against the Server that setUp gets from
 * Jobs.serve, once the app's data is ready and the current city is 南京. Lists are read through the
 * NetJSONAdapter inside their ListView, so the tests assert on the JSON rows loaded rather than on
 * drawn rows. Pickers are driven by following the intent the caller started, and their result is
 * handed back by hand. Covered are the brand and model picker, the all-cars list and its menus,
 * the car detail pages, and the collected-car lists with their viewed, wanted and taken states.
 */
package com.dalritor.dealer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dalritor.dealer.activity.allcar.AllCarActivity;
import com.dalritor.dealer.activity.car.BuyCarListActivity;
import com.dalritor.dealer.activity.car.CarDetailActivity;
import com.dalritor.dealer.activity.car.CarDetailNoPicActivity;
import com.dalritor.dealer.activity.car.NewBuyCaiListAcitvity;
import com.dalritor.dealer.activity.category.CategoryActivity;
import com.dalritor.dealer.activity.category.ModelFragment;
import com.dalritor.dealer.activity.my.FilterActivity;
import com.dalritor.dealer.activity.tool.AssessmentActivity;
import com.dalritor.dealer.data.CategoryData;
import com.dalritor.dealer.fragment.NoShowFragment;
import com.dalritor.dealer.fragment.ViewedFragment;
import com.dalritor.dealer.photo.polites.FlingAnimation;
import com.dalritor.dealer.server.Server;
import com.dalritor.dealer.view.ImageGallery;

import java.io.ByteArrayOutputStream;
import java.io.ObjectOutputStream;
import java.time.Duration;
import java.util.List;
import java.util.Map;

import net.duohuo.dhroid.adapter.NetJSONAdapter;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class CarJobsTest {
	@After
	public void settle() {
		Jobs.settle();
	}

	/**
	 * Kept so tests can read the server's stored data after a change.
	 */
	private Server server;

	@Before
	public void setUp() {
		server = Jobs.serve();
		// Waits for the start-up data, which the pickers and lists read.
		Jobs.await(() -> DealerApplication.getInstance().getReady());
		// Every list test expects rows of this city.
		DealerApplication.getInstance().setCurrentCity("南京");
	}

	private static NetJSONAdapter adapter(View list) {
		// These lists have header or footer rows, so ListView wraps the adapter in a
		// HeaderViewListAdapter; unwrapping reaches the NetJSONAdapter.
		return (NetJSONAdapter) ((HeaderViewListAdapter) ((ListView) list).getAdapter()).getWrappedAdapter();
	}

	private static List<JSONObject> rows(View list) {
		// mVaules holds the rows loaded so far, across pages.
		return adapter(list).mVaules;
	}

	/** Taps the row whose text (a map's name, or a string) is given. */
	private static void tap(AdapterView<?> list, String name) {
		Jobs.await(() -> true);
		for (int i = 0; i < list.getCount(); i++) {
			Object item = list.getItemAtPosition(i);
			// Brand rows are maps compared by their "name"; menu rows are compared as they are.
			Object text = item instanceof Map ? ((Map<?, ?>) item).get("name") : item;
			if (name.equals(text)) {
				// Clicks by position with no view. Positions count header rows, as
				// getItemAtPosition does.
				list.performItemClick(null, i, 0);
				return;
			}
		}
		throw new AssertionError("no row " + name);
	}

	private static String text(Activity a, View root, int id) {
		// With a root, the id is looked up inside that page only, since the pages of a pager can
		// repeat the same ids.
		return ((TextView) (root == null ? a.findViewById(id) : root.findViewById(id))).getText().toString();
	}

	// ---------------------------------------------------------------- CategoryActivity

	/** Brand, model and model detail from the server, as the buy valuation asks for them. */
	@Test
	public void pickerReturnsModelDetail() {
		Intent start = new Intent(RuntimeEnvironment.getApplication(), AssessmentActivity.class).putExtra("type", 1);
		AssessmentActivity assess = Jobs.open(AssessmentActivity.class, start);
		assess.findViewById(R.id.txt_model).performClick();
		Intent it = Jobs.started(assess);
		CategoryActivity picker = (CategoryActivity) Jobs.follow(it);
		ListView brands = (ListView) picker.findViewById(R.id.list);
		// The first row after the headers is 不限品牌.
		assertEquals("不限品牌", ((Map<?, ?>) brands.getAdapter().getItem(brands.getHeaderViewsCount())).get("name"));
		tap(brands, "大众");
		ListView models = models(picker);
		// 大众 has three rows in the served data; the row at position 1 is 朗逸, as the title then
		// shows.
		assertEquals(3, models.getCount());
		models.performItemClick(null, 1, 0);
		ListView details = (ListView) picker.findViewById(R.id.listview);
		// The details load from the server, so the test waits for all three.
		Jobs.await(() -> details.getCount() == 3);
		assertEquals("朗逸", text(picker, null, R.id.txt_model));
		tap(details, "2013款 1.6L 自动舒适版");
		// Choosing a detail finishes the picker with the brand slug, the detail slug and a year
		// range.
		assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
		Intent result = shadowOf(picker).getResultIntent();
		assertEquals("volkswagen", result.getStringExtra("brandSlug"));
		assertEquals("lavida-2013-16at", result.getStringExtra("modelDetailSlug"));
		assertEquals("2013", result.getStringExtra("minyear"));
		assertEquals("2015", result.getStringExtra("maxyear"));
		// The result is delivered by hand, and the caller then shows the model and detail names
		// together.
		shadowOf(assess).receiveResult(it, Activity.RESULT_OK, result);
		assertEquals("朗逸 2013款 1.6L 自动舒适版", text(assess, null, R.id.txt_model));
	}

	/** The brand's model list, once laid out. */
	private static ListView models(CategoryActivity picker) {
		// The model panel is a fragment whose list fills after layout, so the wait is for children
		// and not just for the view.
		Jobs.await(() -> {
			ListView l = (ListView) picker.findViewById(R.id.container_model).findViewById(android.R.id.list);
			return l != null && l.getChildCount() > 0;
		});
		return (ListView) picker.findViewById(R.id.container_model).findViewById(android.R.id.list);
	}

	/**
	 * Follows the same intent on every call, so each call opens a new picker with the caller's
	 * extras. A model of -1 taps only a brand, which must finish the picker by itself, as 不限品牌
	 * does.
	 */
	private static Intent pick(Intent it, String brand, int model) {
		CategoryActivity picker = (CategoryActivity) Jobs.follow(it);
		tap((ListView) picker.findViewById(R.id.list), brand);
		if (model >= 0) {
			ListView models = models(picker);
			models.performItemClick(null, model, 0);
		}
		assertTrue(picker.isFinishing());
		return shadowOf(picker).getResultIntent();
	}

	/** The car list and the shop filter get brand and model, 不限车型 the brand alone, 不限品牌 nothing. */
	@Test
	public void pickerExtrasForListCallers() {
		AllCarActivity all = Jobs.open(AllCarActivity.class);
		all.findViewById(R.id.brand_layout).performClick();
		Intent it = Jobs.started(all);
		// In 丰田's list, position 2 is 凯美瑞 and position 0 gives the brand alone.
		Intent result = pick(it, "丰田", 2);
		assertEquals("toyota", result.getStringExtra("brandSlug"));
		assertEquals("camry", result.getStringExtra("modelSlug"));
		assertEquals("凯美瑞", result.getStringExtra("modelName"));
		assertNull(result.getStringExtra("modelDetailSlug"));
		result = pick(it, "丰田", 0);
		assertEquals("toyota", result.getStringExtra("brandSlug"));
		assertNull(result.getStringExtra("modelSlug"));
		assertNull(pick(it, "不限品牌", -1).getStringExtra("brandSlug"));

		// 不限车型 shows for the car list, not for the shop filter.
		CategoryActivity picker = (CategoryActivity) Jobs.follow(it);
		assertEquals(View.VISIBLE, unlimitedModelRow(picker));
		FilterActivity filter = Jobs.open(FilterActivity.class);
		filter.findViewById(R.id.carmodel).performClick();
		picker = (CategoryActivity) Jobs.follow(Jobs.started(filter));
		assertEquals(View.GONE, unlimitedModelRow(picker));
	}

	/**
	 * The model panel keeps its logo address when its view is made again, a panel the system
	 * restores without its brand after the process died stays empty, and search results serialize.
	 */
	@Test
	public void pickerModelPanelAfterRecreationAndSearchResults() throws Exception {
		// setup takes the activity through create, start and resume and makes it visible.
		ActivityController<CategoryActivity> c = Robolectric.buildActivity(CategoryActivity.class).setup();
		tap((ListView) c.get().findViewById(R.id.list), "大众");
		models(c.get());
		ModelFragment shown = (ModelFragment) c.get().getSupportFragmentManager().findFragmentById(R.id.container_model);
		// The logo address is read before the recreation so it can be compared afterwards.
		String logo = shown.brand_logo_url;
		Bundle state = new Bundle();
		// Saved before recreate so the same state can later start a separate activity.
		c.saveInstanceState(state);
		c.recreate();
		// assertSame shows the fragment instance itself survives the recreation, so its logo field
		// must still hold the same address.
		assertSame(shown, c.get().getSupportFragmentManager().findFragmentById(R.id.container_model));
		assertEquals(logo, shown.brand_logo_url);

		// A new activity built from the saved Bundle alone: the panel comes back and setup must
		// not fail.
		CategoryActivity restored = Robolectric.buildActivity(CategoryActivity.class).setup(state).get();
		assertNotNull(restored.getSupportFragmentManager().findFragmentById(R.id.container_model));

		CategoryData.SearchResult found = DealerApplication.getInstance().getCategoryData().search("朗逸").get(0);
		// The write succeeds only if SearchResult and everything it holds are Serializable;
		// otherwise NotSerializableException fails the test.
		new ObjectOutputStream(new ByteArrayOutputStream()).writeObject(found);
	}

	private static int unlimitedModelRow(CategoryActivity picker) {
		tap((ListView) picker.findViewById(R.id.list), "本田");
		ListView models = models(picker);
		// Child 0 is the first row shown; its modelText visibility is what the callers compare.
		return models.getChildAt(0).findViewById(R.id.modelText).getVisibility();
	}

	// ---------------------------------------------------------------- AllCarActivity

	/** The city's cars page on as the list scrolls; a row opens its detail. */
	@Test
	public void allCarsPageOnAndOpenDetail() {
		AllCarActivity all = Jobs.open(AllCarActivity.class);
		ListView list = (ListView) all.findViewById(R.id.listview);
		// The first page must have at least 10 rows before paging.
		Jobs.await(() -> rows(list).size() >= 10);
		// The "more" footer at the list's end loads the next page.
		list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list).performClick();
		// 13 rows in all once the second page arrives.
		Jobs.await(() -> rows(list).size() == 13);
		for (JSONObject row : rows(list)) {
			assertEquals("南京", row.optString("city"));
		}
		// Position 1 is the first data row after the header, hence rows(list).get(0) below.
		list.performItemClick(null, 1, 0);
		Intent detail = Jobs.started(all);
		assertEquals(CarDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals(rows(list).get(0).optString("car_id"), detail.getStringExtra("car_id"));
	}

	/** Price, age and sort menus each reload with their parameter; a second tap closes a menu. */
	@Test
	public void allCarsMenusReload() {
		AllCarActivity all = Jobs.open(AllCarActivity.class);
		ListView list = (ListView) all.findViewById(R.id.listview);
		ListView menu = (ListView) all.findViewById(R.id.xListView);
		View screen = all.findViewById(R.id.screen_layout);
		Jobs.await(() -> rows(list).size() >= 10);

		// The first tap opens the menu panel, the second closes it, and the third opens it for a
		// choice.
		all.findViewById(R.id.price_layout).performClick();
		assertEquals(View.VISIBLE, screen.getVisibility());
		all.findViewById(R.id.price_layout).performClick();
		assertEquals(View.GONE, screen.getVisibility());
		all.findViewById(R.id.price_layout).performClick();
		tap(menu, "5-8万");
		assertEquals(View.GONE, screen.getVisibility());
		// Two 南京 cars fall in 5-8万 in the served data.
		Jobs.await(() -> rows(list).size() == 2);
		assertEquals("5-8万", text(all, null, R.id.price_txt));

		all.findViewById(R.id.order_layout).performClick();
		tap(menu, "价格降序");
		// Sorting keeps the price filter, and the top row's price becomes 7.8.
		Jobs.await(() -> rows(list).get(0).optDouble("price") == 7.8);

		all.findViewById(R.id.age_layout).performClick();
		assertEquals(View.VISIBLE, screen.getVisibility());
		all.findViewById(R.id.age_layout).performClick();
		assertEquals(View.GONE, screen.getVisibility());
		all.findViewById(R.id.age_layout).performClick();
		tap(menu, "1年以内");
		// The 1年以内 choice empties the list and shows the empty view; 不限 then brings the price
		// filter's 2 rows back and hides it.
		Jobs.await(() -> rows(list).isEmpty());
		assertEquals(View.VISIBLE, all.findViewById(R.id.empty).getVisibility());
		all.findViewById(R.id.age_layout).performClick();
		tap(menu, "不限");
		Jobs.await(() -> rows(list).size() == 2);
		assertEquals(View.GONE, all.findViewById(R.id.empty).getVisibility());
	}

	/** The brand picker's choice and the city picker's city each reload the list. */
	@Test
	public void allCarsBrandAndCity() {
		AllCarActivity all = Jobs.open(AllCarActivity.class);
		ListView list = (ListView) all.findViewById(R.id.listview);
		Jobs.await(() -> rows(list).size() >= 10);
		all.findViewById(R.id.brand_layout).performClick();
		Intent it = Jobs.started(all);
		// A model of 0 picks the whole brand, and 宝马 has 3 cars.
		shadowOf(all).receiveResult(it, Activity.RESULT_OK, pick(it, "宝马", 0));
		Jobs.await(() -> rows(list).size() == 3);
		assertEquals("宝马", text(all, null, R.id.brand_txt));

		// right_text opens the city picker; its result is an Intent holding only "city".
		all.findViewById(R.id.right_text).performClick();
		it = Jobs.started(all);
		shadowOf(all).receiveResult(it, Activity.RESULT_OK, new Intent().putExtra("city", "上海"));
		Jobs.await(() -> rows(list).isEmpty());
		assertEquals("上海", text(all, null, R.id.right_text));
		assertEquals(View.VISIBLE, all.findViewById(R.id.empty).getVisibility());
	}

	// ---------------------------------------------------------------- CarDetailActivity

	private static CarDetailActivity detail(String carId, boolean fromShop) {
		Intent it = new Intent(RuntimeEnvironment.getApplication(), CarDetailActivity.class).putExtra("car_id", carId);
		CarDetailActivity a = Jobs.open(CarDetailActivity.class, fromShop ? it.putExtra("fromshop", true) : it);
		// Waits until the price is filled, which means the car's data has arrived.
		Jobs.await(() -> text(a, oldCar(a), R.id.price).length() > 0);
		return a;
	}

	/** The used-car page of the detail screen (the pager's first page). */
	private static View oldCar(Activity a) {
		// The gallery sits two levels inside the used-car page, so its grandparent is that page.
		return (View) a.findViewById(R.id.gallery).getParent().getParent();
	}

	/** The used-car page, the new-car page by tab, dial, SMS and the gallery. */
	@Test
	public void carDetailShowsCarAndContacts() {
		CarDetailActivity a = detail("1001", false);
		View old = oldCar(a);
		assertEquals("￥7.8万元", text(a, old, R.id.price));
		assertEquals("一手车，按时保养", text(a, old, R.id.des));
		assertEquals("1.6L", text(a, old, R.id.pailiang));
		assertEquals(View.GONE, old.findViewById(R.id.special_linear).getVisibility());
		ViewPager pager = (ViewPager) a.findViewById(R.id.page);
		a.findViewById(R.id.tab_right).performClick();
		// The right tab moves the pager to the new-car page, which lists parameter groups and
		// hides the no-info image.
		assertEquals(1, pager.getCurrentItem());
		LinearLayout rows = (LinearLayout) a.findViewById(R.id.new_car_details);
		assertEquals("基本参数", ((TextView) rows.getChildAt(0).findViewById(R.id.txt)).getText().toString());
		assertEquals(View.GONE, a.findViewById(R.id.no_new_info).getVisibility());

		old.findViewById(R.id.tel).performClick();
		// ACTION_DIAL opens the dialer with the number and places no call.
		Intent dial = Jobs.started(a);
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:13911110001", dial.getDataString());
		old.findViewById(R.id.message).performClick();
		Intent sms = Jobs.started(a);
		assertEquals("13911110001", sms.getStringExtra("address"));
		// The SMS intent carries the number as "address" and a body naming the car.
		assertTrue(sms.getStringExtra("sms_body").contains("朗逸 2013款 1.6L 自动舒适版"));

		AdapterView<?> gallery = (AdapterView<?>) old.findViewById(R.id.gallery);
		// Tapping image 1 opens ImageGallery with both addresses, already at page 1.
		gallery.performItemClick(null, 1, 0);
		Intent images = Jobs.started(a);
		assertEquals(ImageGallery.class.getName(), images.getComponent().getClassName());
		assertEquals(2, images.getStringArrayExtra("imgurls").length);
		Activity viewer = Jobs.follow(images);
		assertEquals(1, ((ViewPager) viewer.findViewById(R.id.viewer)).getCurrentItem());
	}

	/** A fling along one axis goes on while its speed lasts. */
	@Test
	public void flingAlongOneAxisGoesOn() {
		FlingAnimation fling = new FlingAnimation();
		fling.setVelocityX(1000);
		// update returns true while the fling goes on; a 16 ms frame with speed 1000 along X alone
		// must not stop it.
		assertTrue(fling.update(null, 16));
	}

	/** "-" for what the car lacks, the no-info image, a promoted or promo-sold car's special price, the shop's view. */
	@Test
	public void carDetailDefaultsAndSpecialPrice() {
		CarDetailActivity a = detail("1003", false);
		// Car 1003 has no description and no dealer, so both show "-"; it has no new-car data, so
		// the no-info image shows.
		assertEquals("-", text(a, oldCar(a), R.id.des));
		assertEquals("-", text(a, oldCar(a), R.id.dealer));
		assertEquals(View.VISIBLE, a.findViewById(R.id.no_new_info).getVisibility());
		assertEquals(View.VISIBLE, oldCar(a).findViewById(R.id.contact_linear).getVisibility());

		// With fromshop set, the contact row is hidden and the special price shows.
		View promo = oldCar(detail("2004", true));
		assertEquals(View.VISIBLE, promo.findViewById(R.id.special_linear).getVisibility());
		// text ignores the activity argument when a root is given, so passing a here still reads
		// the promo page.
		assertEquals("￥19.2万元", text(a, promo, R.id.special));
		assertEquals(View.GONE, promo.findViewById(R.id.selltime).getVisibility());
		assertEquals(View.GONE, promo.findViewById(R.id.contact_linear).getVisibility());

		View soldOnPromo = oldCar(detail("2006", true));
		assertEquals("￥16.8万元", text(a, soldOnPromo, R.id.special));
		// A car sold during a promotion shows the special price and its sell time; one sold
		// offline shows no special price.
		assertEquals(View.VISIBLE, soldOnPromo.findViewById(R.id.selltime).getVisibility());
		View soldOffline = oldCar(detail("2005", true));
		assertEquals(View.GONE, soldOffline.findViewById(R.id.special_linear).getVisibility());
	}

	// ---------------------------------------------------------------- collected cars

	private static ListView list(Fragment f) {
		return (ListView) f.getView().findViewById(R.id.listview);
	}

	/** The status badge the list's row of that car shows ("" when hidden). */
	private static String badge(ListView list, int sellServiceId) {
		// row gives a ListView position counting the header, so 1 is taken off to get the
		// adapter's own position.
		TextView status = (TextView) adapter(list).getView(row(list, sellServiceId) - 1, null, list).findViewById(R.id.status);
		// A hidden badge reads as "", so hidden and empty badges compare alike.
		return status.getVisibility() == View.VISIBLE ? status.getText().toString() : "";
	}

	private static int row(ListView list, int sellServiceId) {
		for (int i = 0; i < rows(list).size(); i++) {
			if (rows(list).get(i).optInt("sell_service_id") == sellServiceId) {
				// +1 for the header row, matching performItemClick positions.
				return i + 1;
			}
		}
		// -1 when the car is not in the list, which the wait after opening a car relies on.
		return -1;
	}

	/** To view and viewed tabs; opening a car moves it to viewed, "我想要这辆车" marks it wanted. */
	@Test
	public void collectedCarsViewAndWant() {
		Jobs.login();
		NewBuyCaiListAcitvity a = Jobs.open(NewBuyCaiListAcitvity.class);
		// Both tabs' fragments come from their getInstance, and their lists are read directly.
		ListView toView = list(NoShowFragment.getInstance());
		ListView viewed = list(ViewedFragment.getInstance());
		// The served data has three cars to view and two viewed.
		Jobs.await(() -> rows(toView).size() == 3 && rows(viewed).size() == 2);
		assertEquals("已被抢走", badge(toView, 3003));
		assertEquals("", badge(toView, 3001));
		assertEquals("我看中的", badge(viewed, 3005));
		assertEquals("", badge(viewed, 3004));
		a.findViewById(R.id.tab_txt2).performClick();
		assertEquals(1, ((ViewPager) a.findViewById(R.id.view_pager)).getCurrentItem());

		toView.performItemClick(null, row(toView, 3001), 0);
		Intent it = Jobs.started(a);
		// A car to view opens with status "new".
		assertEquals("new", it.getStringExtra("status"));
		CarDetailNoPicActivity car = (CarDetailNoPicActivity) Jobs.follow(it);
		// Opening it moves it off the to-view list, which drops to 2 rows.
		Jobs.await(() -> row(toView, 3001) < 0 && rows(toView).size() == 2);
		assertEquals("换车急售", text(car, oldCar(car), R.id.note));
		Button wish = (Button) oldCar(car).findViewById(R.id.wish);
		assertEquals("我想要这辆车", wish.getText().toString());
		// Once the server agrees, the want button hides and the phone shows. The car joins the
		// viewed list with the wanted badge, and the server's first collected car records status
		// "wanted".
		wish.performClick();
		Jobs.await(() -> wish.getVisibility() == View.GONE);
		assertEquals(View.VISIBLE, oldCar(car).findViewById(R.id.tel).getVisibility());
		Jobs.await(() -> rows(viewed).size() == 3);
		assertEquals("我看中的", badge(viewed, 3001));
		assertEquals("wanted", server.db().optJSONArray("collected_cars").optJSONObject(0).optString("status"));
	}

	/** A car taken by another dealer can't be claimed: the button says so and the server refuses. */
	@Test
	public void takenCarRefused() {
		Jobs.login();
		Intent it = new Intent(RuntimeEnvironment.getApplication(), CarDetailNoPicActivity.class)
				.putExtra("sell_service_id", "3003").putExtra("status", "be_taken_away");
		CarDetailNoPicActivity car = Jobs.open(CarDetailNoPicActivity.class, it);
		Jobs.await(() -> text(car, oldCar(car), R.id.price).length() > 0);
		Button wish = (Button) oldCar(car).findViewById(R.id.wish);
		assertEquals("已被别人选中", wish.getText().toString());
		// performClick calls the listener even on a view that isn't clickable. After any progress
		// dialog is gone, the button is still shown and the server's entry keeps its status.
		assertFalse(wish.isClickable());
		wish.performClick();
		Jobs.await(() -> !(ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()));
		assertEquals(View.VISIBLE, wish.getVisibility());
		// Index 2 of the served collected cars is 3003.
		assertEquals("be_taken_away", server.db().optJSONArray("collected_cars").optJSONObject(2).optString("status"));
	}

	/** The older collected list: a tapped row opens the car and shows the viewed mark. */
	@Test
	public void olderCollectedListMarksViewed() {
		Jobs.login();
		BuyCarListActivity a = Jobs.open(BuyCarListActivity.class);
		ListView list = (ListView) a.findViewById(R.id.listview);
		Jobs.await(() -> rows(list).size() == 5);
		// Position 2 is data row 1, after the header.
		list.performItemClick(null, 2, 0);
		Intent it = Jobs.started(a);
		assertEquals(rows(list).get(1).optString("sell_service_id"), it.getStringExtra("sell_service_id"));
		// A second later the tapped row, adapter row 1, shows the viewed mark and row 0 does not.
		Jobs.pass(Duration.ofSeconds(1));
		assertEquals(View.VISIBLE, adapter(list).getView(1, null, list).findViewById(R.id.status).getVisibility());
		assertEquals(View.GONE, adapter(list).getView(0, null, list).findViewById(R.id.status).getVisibility());
		Jobs.await(() -> list.getChildAt(2).findViewById(R.id.status).getWidth() > 0); // under the header row
		// The detail screen opens from the same intent and loads its price.
		CarDetailNoPicActivity car = (CarDetailNoPicActivity) Jobs.follow(it);
		Jobs.await(() -> text(car, oldCar(car), R.id.price).length() > 0);
	}
}

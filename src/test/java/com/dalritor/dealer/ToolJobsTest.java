/*
 * Drives the tool screens end to end under Robolectric. Each test opens a screen through Jobs,
 * taps views, follows each intent a screen starts into the next activity, and checks texts,
 * toasts, dialogs and list rows once the server's answers arrive. setUp starts the server and
 * waits for the application to report ready, and settle runs after every test. The helpers find
 * list rows by their shown text, hand picker results back to the calling screen with
 * receiveResult, and read prices from a valuation page's private field by reflection.
 * AssessmentData is a shared singleton that value() fills before a price screen is opened
 * directly.
 */
package com.dalritor.dealer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.dalritor.dealer.activity.category.CategoryActivity;
import com.dalritor.dealer.activity.main.CityActivity;
import com.dalritor.dealer.activity.main.MainActivity;
import com.dalritor.dealer.activity.tool.AccessToCityActivity;
import com.dalritor.dealer.activity.tool.AssessmentActivity;
import com.dalritor.dealer.activity.tool.BuyCarAssessmentActivity;
import com.dalritor.dealer.activity.tool.InsuranceActivity;
import com.dalritor.dealer.activity.tool.InsuranceRecordDetailActivity;
import com.dalritor.dealer.activity.tool.LicenceActivity;
import com.dalritor.dealer.activity.tool.LicenceResultActivity;
import com.dalritor.dealer.activity.tool.RisksCoverDetailActivity;
import com.dalritor.dealer.activity.tool.SellCarAssessActivity;
import com.dalritor.dealer.activity.tool.ToolIndexActivity;
import com.dalritor.dealer.bean.LicenceRecordData;
import com.dalritor.dealer.data.AssessmentData;
import com.dalritor.dealer.server.Server;

import java.time.Duration;
import java.util.Map;

import org.json.JSONObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The tools: valuation, insurance records, admission standard, traffic violations. */
@RunWith(RobolectricTestRunner.class)
public class ToolJobsTest {
	@After
	public void settle() {
		// Runs after every test, including one that failed.
		Jobs.settle();
	}

	@Before
	public void setUp() {
		Jobs.serve();
		// No test touches a screen before the application reports ready.
		Jobs.await(() -> DealerApplication.getInstance().getReady());
	}

	// ------------------------------------------------------------------ jobs

	@Test
	public void buyValuationFromToolsGivesPricesForTheCarPicked() {
		Jobs.login();
		Activity tools = Jobs.open(ToolIndexActivity.class);
		tools.findViewById(R.id.guzhi_buy).performClick();
		Activity form = Jobs.follow(Jobs.started(tools));
		form.findViewById(R.id.txt_model).performClick();
		// The request intent is kept because receiveResult must later be given this same request
		// to reach form's pending result.
		Intent req = Jobs.started(form);
		Activity picker = Jobs.follow(req);
		// The brand, model and detail lists are three views in one picker: the brand tap fills
		// android.R.id.list, and the 10 ms step lets that list appear.
		clickRow((ListView) picker.findViewById(R.id.list), "大众");
		Jobs.pass(Duration.ofMillis(10));
		clickRow((ListView) picker.findViewById(android.R.id.list), "朗逸");
		ListView details = (ListView) picker.findViewById(R.id.listview);
		// Detail rows come from a server answer, so the test waits until at least one row is
		// shown.
		Jobs.await(() -> details.getCount() > 0);
		clickRow(details, "2013款 1.6L 自动舒适版");
		// The picker's result is handed back by hand, and only then does txt_model show the model
		// and detail names joined by a space.
		shadowOf(form).receiveResult(req, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
		assertEquals("朗逸 2013款 1.6L 自动舒适版", text(form, R.id.txt_model));

		form.findViewById(R.id.txt_year).performClick();
		Dialog date = ShadowDialog.getLatestDialog();
		// The year picker tops out at 2015, and ok keeps the shown year, so txt_year then starts
		// with 2015年.
		assertEquals(2015, ((NumberPicker) date.findViewById(R.id.year)).getMaxValue());
		date.findViewById(R.id.ok).performClick();
		assertTrue(text(form, R.id.txt_year).startsWith("2015年"));
		// right_text starts the city picker that pickCity follows.
		form.findViewById(R.id.right_text).performClick();
		pickCity(form, "南京");
		((TextView) form.findViewById(R.id.editText)).setText("3.5");
		form.findViewById(R.id.button).performClick();

		Activity result = Jobs.follow(Jobs.started(form));
		assertTrue(result instanceof BuyCarAssessmentActivity);
		assertEquals("南京", AssessmentData.getInstance().getCity());
		// price() returns 0 until the answer fills the page, so a positive dealer price marks the
		// answer as arrived.
		Jobs.await(() -> price(result, "excelView", R.id.dealer_price) > 0);
		assertTrue(price(result, "excelView", R.id.cpo_price) > price(result, "excelView", R.id.personal_price));
	}

	@Test
	public void insuranceQuerySplitsClaimsAndPurchasesEachWithItsDetail() {
		Activity tools = Jobs.open(ToolIndexActivity.class);
		tools.findViewById(R.id.record).performClick();
		InsuranceActivity insurance = (InsuranceActivity) Jobs.follow(Jobs.started(tools));
		((TextView) insurance.findViewById(R.id.vin)).setText("123456");
		((TextView) insurance.findViewById(R.id.edit_engine)).setText("234567");
		insurance.findViewById(R.id.submit_2).performClick();
		ListView claims = (ListView) insurance.findViewById(R.id.insurance_record);
		ListView covers = (ListView) insurance.findViewById(R.id.risk_cover);
		Jobs.await(() -> claims.getCount() > 0);
		// Two claim rows are shown first, and the cover list stays hidden until risk_layout is
		// tapped.
		assertEquals(2, claims.getCount());
		assertEquals(View.GONE, covers.getVisibility());

		clickRow(claims, "2015-07-12");
		Activity claim = Jobs.follow(Jobs.started(insurance));
		assertTrue(claim instanceof InsuranceRecordDetailActivity);
		assertEquals("CQ20150708002", text(claim, R.id.claim_query_no));
		assertEquals("1000", text(claim, R.id.sum_paid));
		assertEquals("主责", text(claim, R.id.IndemnityDuty));

		// Tapping risk_layout swaps the two lists, showing covers and hiding claims.
		insurance.findViewById(R.id.risk_layout).performClick();
		assertEquals(View.VISIBLE, covers.getVisibility());
		assertEquals(View.GONE, claims.getVisibility());
		assertEquals(2, covers.getCount());
		clickRow(covers, "2016-06-01");
		Activity cover = Jobs.follow(Jobs.started(insurance));
		assertTrue(cover instanceof RisksCoverDetailActivity);
		assertEquals("CPIC", text(cover, R.id.company_code));
		assertEquals("2016-06-01", text(cover, R.id.start_date));
	}

	@Test
	public void accessStandardOfTheCityPickedOnTheMainScreenShowsAtOnce() {
		Jobs.login();
		Activity main = Jobs.open(MainActivity.class);
		main.findViewById(R.id.right_text).performClick();
		pickCity(main, "北京");
		main.findViewById(R.id.tool_layout).performClick();
		Activity tools = Jobs.follow(Jobs.started(main));
		tools.findViewById(R.id.access).performClick();
		Activity access = Jobs.follow(Jobs.started(tools));
		assertEquals("北京", text(access, R.id.city_pick));
		// No query is tapped here: the result layout shows on its own for the city carried over
		// from the main screen.
		Jobs.await(() -> access.findViewById(R.id.result_layout).getVisibility() == View.VISIBLE);
		assertEquals("京V", text(access, R.id.dvm));
		assertEquals("国五", text(access, R.id.emisson_standard));
	}

	@Test
	public void violationQueryShowsCountPointsFinesAndEachRecord() {
		Activity tools = Jobs.open(ToolIndexActivity.class);
		tools.findViewById(R.id.illegal).performClick();
		Activity licence = Jobs.follow(Jobs.started(tools));
		// Before any pick, the city shown is 南京.
		assertEquals("南京", text(licence, R.id.choose_city));
		((TextView) licence.findViewById(R.id.edit_plat)).setText("a12345");
		((TextView) licence.findViewById(R.id.edit_engine)).setText("123456");
		licence.findViewById(R.id.button_submit).performClick();
		// The result screen starts only after the server answers, so the test polls for the
		// started intent instead of reading it at once.
		Activity result = Jobs.follow(awaitStarted(licence));
		assertTrue(result instanceof LicenceResultActivity);
		// The plate was typed as a12345, and the result shows 苏A12345: the letters are upper-cased
		// and the short province form of the shown city is put in front.
		assertEquals("苏A12345", text(result, R.id.plate_number));
		assertEquals("3次", text(result, R.id.record_count));
		assertEquals("6分", text(result, R.id.fen_view));
		assertEquals("450元", text(result, R.id.money));
		ListView records = (ListView) result.findViewById(R.id.list_record);
		assertEquals(3, records.getCount());
		assertEquals(R.drawable.license_record_status_undealt, status(records, 0));
		assertEquals(R.drawable.license_record_status_dealt, status(records, 2));
		// Passing a null convertView builds a fresh row view for inspection, apart from any row on
		// screen.
		assertEquals("违反规定停放", text(records.getAdapter().getView(2, null, records), R.id.action));
	}

	// ------------------------------------------------------------------ rules

	@Test
	public void toolIndexOpensEachTool() {
		Activity tools = Jobs.open(ToolIndexActivity.class);
		// entries and screens are parallel arrays, so entry i must open screen i. Both valuation
		// entries open AssessmentActivity and differ only in the type extra, 1 for buy and 2 for
		// sell, which is checked for the first two only.
		int[] entries = {R.id.guzhi_buy, R.id.guzhi_sell, R.id.record, R.id.access, R.id.illegal};
		Class<?>[] screens = {AssessmentActivity.class, AssessmentActivity.class, InsuranceActivity.class,
				AccessToCityActivity.class, LicenceActivity.class};
		for (int i = 0; i < entries.length; i++) {
			tools.findViewById(entries[i]).performClick();
			Intent it = Jobs.started(tools);
			assertEquals(screens[i].getName(), it.getComponent().getClassName());
			if (i < 2) {
				assertEquals(i + 1, it.getIntExtra("type", 0));
			}
		}
	}

	@Test
	public void assessmentRefusesMissingModelAndBadMileageThenOpensTheSellPrices() {
		Jobs.login();
		// A type of 2 opens the sell form.
		Intent sell = new Intent(RuntimeEnvironment.getApplication(), AssessmentActivity.class).putExtra("type", 2);
		Activity form = Jobs.open(AssessmentActivity.class, sell);
		// Whether the user taps the year or submits, the form asks for a model first.
		form.findViewById(R.id.txt_year).performClick();
		assertEquals("请选择车辆型号!", ShadowToast.getTextOfLatestToast());
		form.findViewById(R.id.button).performClick();
		assertEquals("请选择车辆型号!", ShadowToast.getTextOfLatestToast());
		form.findViewById(R.id.txt_model).performClick();
		Intent req = Jobs.started(form);
		assertEquals(CategoryActivity.class.getName(), req.getComponent().getClassName());
		// These extras take the place of CategoryActivity's answer. minyear and maxyear bound the
		// year picker, which then offers 2014 to 2016.
		shadowOf(form).receiveResult(req, Activity.RESULT_OK, new Intent().putExtra("brandSlug", "volkswagen")
				.putExtra("modelSlug", "passat").putExtra("modelName", "帕萨特").putExtra("modelDetailSlug", "passat-2014-18t")
				.putExtra("modelDetailName", "2014款").putExtra("minyear", "2014").putExtra("maxyear", "2016"));
		form.findViewById(R.id.button).performClick();
		assertEquals("请选择上牌时间!", ShadowToast.getTextOfLatestToast());
		form.findViewById(R.id.txt_year).performClick();
		Dialog date = ShadowDialog.getLatestDialog();
		NumberPicker year = (NumberPicker) date.findViewById(R.id.year);
		assertEquals(2014, year.getMinValue());
		assertEquals(2016, year.getMaxValue());
		date.findViewById(R.id.ok).performClick();

		TextView mile = (TextView) form.findViewById(R.id.editText);
		// Each pair holds a mileage text and the toast it must raise, and a refused mileage starts
		// no screen. For example, 100.5 lies above the 0 to 100 range named in the toast, while
		// the 100 entered afterwards is accepted.
		String[][] refused = {{"", "请输入行驶里程!"}, {"100.55", "请输入正确的公里数，小数和整数均不能超过2位数!"},
				{"100.5", "请填写正确的行驶里程（0-100万公里）"}, {".", "请填写正确的行驶里程（0-100万公里）"}};
		for (String[] c : refused) {
			mile.setText(c[0]);
			form.findViewById(R.id.button).performClick();
			assertEquals(c[1], ShadowToast.getTextOfLatestToast());
			assertNull(Jobs.started(form));
		}
		mile.setText("100");
		form.findViewById(R.id.button).performClick();
		Activity result = Jobs.follow(Jobs.started(form));
		assertTrue(result instanceof SellCarAssessActivity);
		// The sell screen is ready once the bad grade's auction price is filled.
		Jobs.await(() -> price(result, "badView", R.id.auction) > 0);
	}

	@Test
	public void buyPagesShowBuyPrivateAndCpoForFourGradesAndTabsSwitch() {
		Jobs.login();
		// Filling AssessmentData directly lets the price screen open without going through the
		// form.
		value("lavida-2013-16at");
		Activity buy = Jobs.open(BuyCarAssessmentActivity.class);
		Jobs.await(() -> price(buy, "badView", R.id.cpo_price) > 0);
		String[] grades = {"excelView", "goodView", "fairView", "badView"};
		// Within each grade the dealer price is below the personal price, which is below the CPO
		// price. The personal price also falls from one grade to the next, from excelView to
		// badView.
		for (int i = 0; i < 4; i++) {
			double b = price(buy, grades[i], R.id.dealer_price), p = price(buy, grades[i], R.id.personal_price);
			assertTrue(b < p && p < price(buy, grades[i], R.id.cpo_price));
			assertTrue(i == 0 || p < price(buy, grades[i - 1], R.id.personal_price));
		}
		LinearLayout tab = (LinearLayout) buy.findViewById(R.id.tab);
		ViewPager pager = (ViewPager) buy.findViewById(R.id.pager_sellcarassess);
		// Child 4 selects page 2 and child 6 selects page 3, so each tab sits at twice its page
		// index. The selected tab turns btn_blue and the others stay white.
		tab.getChildAt(4).performClick();
		assertEquals(2, pager.getCurrentItem());
		assertEquals(buy.getResources().getColor(R.color.btn_blue), background(tab.getChildAt(4)));
		assertEquals(buy.getResources().getColor(R.color.white), background(tab.getChildAt(0)));
		// Changing the page directly also recolours its tab, so the tabs follow the pager as well
		// as driving it.
		pager.setCurrentItem(3);
		assertEquals(buy.getResources().getColor(R.color.btn_blue), background(tab.getChildAt(6)));
	}

	@Test
	public void sellPagesShowSellPrivateReplaceAuctionAndAnotherCarOtherPrices() {
		Jobs.login();
		value("lavida-2013-16at");
		Activity first = Jobs.open(SellCarAssessActivity.class);
		Jobs.await(() -> price(first, "excelView", R.id.sell) > 0);
		String[] grades = {"excelView", "goodView", "fairView", "badView"};
		for (String g : grades) {
			// For every grade the prices must rise in this order: auction, replace, personal,
			// sell.
			double a = price(first, g, R.id.auction), r = price(first, g, R.id.replace);
			double p = price(first, g, R.id.personal), s = price(first, g, R.id.sell);
			assertTrue(a < r && r < p && p < s);
		}
		// The shared AssessmentData now holds a second model, and the first screen keeps the price
		// it already showed, so the two screens can be compared.
		value("passat-2014-18t");
		Activity other = Jobs.open(SellCarAssessActivity.class);
		Jobs.await(() -> price(other, "excelView", R.id.sell) > 0);
		assertNotEquals(price(first, "excelView", R.id.sell), price(other, "excelView", R.id.sell), 0.001);
	}

	@Test
	public void insuranceRefusesEmptyFieldsAndShowsTheServersMessage() {
		Activity insurance = Jobs.open(InsuranceActivity.class);
		insurance.findViewById(R.id.submit_2).performClick();
		assertEquals("请输入车架号", ShadowToast.getTextOfLatestToast());
		((TextView) insurance.findViewById(R.id.vin)).setText("999999");
		insurance.findViewById(R.id.submit_2).performClick();
		assertEquals("请输入发动机号", ShadowToast.getTextOfLatestToast());
		((TextView) insurance.findViewById(R.id.edit_engine)).setText("999999");
		insurance.findViewById(R.id.submit_2).performClick();
		// The server's answer for this VIN and engine number is shown as a toast, and the claim
		// list stays empty.
		Jobs.await(() -> "未查询到该车的保险记录".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(0, ((ListView) insurance.findViewById(R.id.insurance_record)).getCount());
	}

	@Test
	public void insuranceStartedWithVinAndEngineQueriesAtOnce() {
		// With vin and engine passed in, the search form is hidden and the query runs without a
		// submit.
		Intent it = new Intent(RuntimeEnvironment.getApplication(), InsuranceActivity.class)
				.putExtra("vin", "lsvab2bm5dn123456").putExtra("engine", "ea1234567");
		Activity insurance = Jobs.open(InsuranceActivity.class, it);
		assertEquals(View.GONE, insurance.findViewById(R.id.search_layout).getVisibility());
		ListView claims = (ListView) insurance.findViewById(R.id.insurance_record);
		Jobs.await(() -> claims.getCount() == 2);
		assertEquals(2, ((ListView) insurance.findViewById(R.id.risk_cover)).getCount());
	}

	@Test
	public void accessQueriesAnotherCityOnlyOnQueryAndShowsTheMessageForACityWithNone() {
		// The current city is set before the screen opens, so the first query is for 南京 and shows
		// 苏A.
		DealerApplication.getInstance().setCurrentCity("南京");
		Activity access = Jobs.open(AccessToCityActivity.class);
		Jobs.await(() -> "苏A".equals(text(access, R.id.dvm)));
		access.findViewById(R.id.city_layout).performClick();
		pickCity(access, "上海");
		assertEquals("上海", text(access, R.id.city_pick));
		// Picking a city changes only city_pick, and the result's city stays 南京 until query is
		// tapped.
		assertEquals("南京", text(access, R.id.city));
		access.findViewById(R.id.query).performClick();
		Jobs.await(() -> "上海".equals(text(access, R.id.city)));
		assertEquals("沪", text(access, R.id.dvm));

		access.findViewById(R.id.city_layout).performClick();
		pickCity(access, "苏州");
		access.findViewById(R.id.query).performClick();
		// For a city with no standard, a toast names the city and the result layout stays hidden.
		Jobs.await(() -> "苏州暂无迁入标准".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(View.GONE, access.findViewById(R.id.result_layout).getVisibility());
	}

	@Test
	public void licenceRefusesEmptyFieldsAndSaysSoForACleanPlate() {
		Activity licence = Jobs.open(LicenceActivity.class);
		licence.findViewById(R.id.button_submit).performClick();
		assertEquals("请输入车牌号", ShadowToast.getTextOfLatestToast());
		((TextView) licence.findViewById(R.id.edit_plat)).setText("a88888");
		licence.findViewById(R.id.button_submit).performClick();
		assertEquals("请输入发动机号", ShadowToast.getTextOfLatestToast());
		((TextView) licence.findViewById(R.id.edit_engine)).setText("888888");
		licence.findViewById(R.id.button_submit).performClick();
		Jobs.await(() -> "恭喜，您没有任何违章记录".equals(ShadowToast.getTextOfLatestToast()));
		// A plate with no records gets only a toast, and no result screen is started.
		assertNull(Jobs.started(licence));
	}

	@Test
	public void licenceCityPickerSetsTheProvinceAndABeijingQueryShowsJing() {
		Activity licence = Jobs.open(LicenceActivity.class);
		licence.findViewById(R.id.city_layout).performClick();
		pickCity(licence, "北京");
		assertEquals("北京", text(licence, R.id.choose_city));
		// Picking 北京 also sets the short province form 京, which then prefixes the plate on the
		// result.
		assertEquals("京", text(licence, R.id.prov_for_short));
		((TextView) licence.findViewById(R.id.edit_plat)).setText("a12345");
		((TextView) licence.findViewById(R.id.edit_engine)).setText("654321");
		licence.findViewById(R.id.button_submit).performClick();
		Activity result = Jobs.follow(awaitStarted(licence));
		assertEquals("京A12345", text(result, R.id.plate_number));
		assertEquals("1次", text(result, R.id.record_count));
	}

	@Test
	public void licenceStartedWithCityPlateAndEngineQueriesAtOnce() {
		// The server is kept so the steps it recorded can be read at the end of the test.
		Server server = Jobs.serve();
		Intent it = new Intent(RuntimeEnvironment.getApplication(), LicenceActivity.class).putExtra("city", "北京")
				.putExtra("prov_short", "京").putExtra("plateNumber", "a12345").putExtra("engineNumber", "654321");
		Activity licence = Jobs.open(LicenceActivity.class, it);
		// The plate passed as a12345 is shown upper-cased in the edit field.
		assertEquals("A12345", text(licence, R.id.edit_plat));
		Activity result = Jobs.follow(awaitStarted(licence));
		assertEquals("京A12345", text(result, R.id.plate_number));
		// Submitting again asks for the city shown, not the default.
		licence.findViewById(R.id.button_submit).performClick();
		Jobs.follow(awaitStarted(licence));
		Jobs.settle();
		// The first recorded step carries the activity name and a parameter string of city, plate
		// and engine. The plate in that string is upper-cased, and the city is 北京 rather than the
		// default.
		Map<String, String> step = server.steps().get(0);
		assertEquals("车辆违章查询", step.get("activity"));
		assertEquals("城市:北京;车牌号:A12345;发动机号:654321", step.get("parameter"));
	}

	@Test
	public void licenceAnswerWithoutCountOrRecordsShowsAnEmptyResult() {
		Intent it = new Intent(RuntimeEnvironment.getApplication(), LicenceResultActivity.class)
				.putExtra("LicenceRecordData", new LicenceRecordData("苏A12345", new JSONObject()));
		Activity result = Jobs.open(LicenceResultActivity.class, it);
		assertEquals("0次", text(result, R.id.record_count));
		assertEquals(0, ((ListView) result.findViewById(R.id.list_record)).getCount());
	}

	// ------------------------------------------------------------------ helpers

	private static void value(String modelDetail) {
		// Writes into the shared singleton that the price screens read: the given model detail,
		// June 2015, a mileage of 4 and the city 南京.
		AssessmentData data = AssessmentData.getInstance();
		data.setModelDetailSlug(modelDetail);
		data.setYear("2015");
		data.setMonth("6");
		data.setMile("4");
		data.setCity("南京");
	}

	/** Follows the city picker that from just started, taps the city and hands the result back. */
	private static void pickCity(Activity from, String city) {
		// from must have just started CityActivity, or the cast fails.
		Intent req = Jobs.started(from);
		CityActivity picker = (CityActivity) Jobs.follow(req);
		ExpandableListView list = (ExpandableListView) picker.findViewById(R.id.expandedList);
		// An ExpandableListView counts only the children of expanded groups, so every group is
		// opened before searching.
		for (int g = 0; g < list.getExpandableListAdapter().getGroupCount(); g++) {
			list.expandGroup(g);
		}
		clickRow(list, city);
		// The picker's own result code and intent are passed on, so a cancelled pick would reach
		// from as it is.
		shadowOf(from).receiveResult(req, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
	}

	/** Taps the last row showing text (a city, not the province of the same name). */
	private static void clickRow(ListView list, String text) {
		// The search runs from the last row down and stops at the header views, so headers are
		// never tapped and the last matching row wins. For example, when a province group and its
		// city both read 北京, the city row below is chosen. If no row matches, an AssertionError
		// names the text.
		for (int i = list.getCount() - 1; i >= list.getHeaderViewsCount(); i--) {
			View row = list.getAdapter().getView(i, null, list);
			if (shows(row, text)) {
				// performItemClick calls the list's item click listener with the same row,
				// position and id a real tap would give.
				list.performItemClick(row, i, list.getAdapter().getItemId(i));
				return;
			}
		}
		throw new AssertionError("no row " + text);
	}

	private static boolean shows(View v, String text) {
		// Searches depth first for a TextView whose text equals the given text exactly.
		if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
			return true;
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			if (shows(((ViewGroup) v).getChildAt(i), text)) {
				return true;
			}
		}
		return false;
	}

	private static Intent awaitStarted(Activity from) {
		// A lambda cannot assign a local variable, so a one-element array carries out the intent
		// seen by the last poll.
		Intent[] it = {null};
		Jobs.await(() -> (it[0] = Jobs.started(from)) != null);
		return it[0];
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	private static int status(ListView list, int row) {
		ImageView chuli = (ImageView) list.getAdapter().getView(row, null, list).findViewById(R.id.chuli);
		// The shadow reports the drawable resource the status image was created from, so the test
		// can compare it with R.drawable ids.
		return shadowOf(chuli.getDrawable()).getCreatedFromResId();
	}

	private static int background(View tab) {
		// Works only when the tab's text view has a ColorDrawable background, and throws
		// ClassCastException otherwise.
		return ((ColorDrawable) tab.findViewById(R.id.text).getBackground()).getColor();
	}

	/** The price a valuation page (the screen's field for one grade) shows, 0 before the answer. */
	private static double price(Activity a, String page, int id) {
		try {
			// getDeclaredField looks only at fields declared on the activity's own class, not on
			// its superclasses.
			java.lang.reflect.Field f = a.getClass().getDeclaredField(page);
			f.setAccessible(true);
			// The 万元 unit is stripped before parsing, so 12.5万元 becomes 12.5. An empty text gives
			// 0, which the tests read as no answer yet.
			String s = text((View) f.get(a), id).replace("万元", "");
			return s.isEmpty() ? 0 : Double.parseDouble(s);
		} catch (ReflectiveOperationException e) {
			// Reflection failures are wrapped in an unchecked exception, so the test fails with
			// the original cause attached.
			throw new IllegalStateException(e);
		}
	}
}

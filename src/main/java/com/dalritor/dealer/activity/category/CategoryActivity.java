/*
 * The user moves from a brand list, to a brand's models, to a model's detail versions, and the
 * final pick goes back through setResult. Brand rows come from the shared CategoryData, with hot
 * brands in a grid header above the full list. Picking a brand replaces the ModelFragment, which
 * reports the chosen model through onFragmentModelSelection. That callback fetches the detail
 * versions into mDetails and detailAdapter, which are kept at the same indexes. A click on a
 * detail row builds the result from the brand and model fields saved at the earlier steps, so
 * those fields must be set in that order before the final click.
 */
package com.dalritor.dealer.activity.category;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dalritor.dealer.DealerApplication;
import com.dalritor.dealer.R;
import com.dalritor.dealer.activity.DealerBaseActivity;
import com.dalritor.dealer.api.API;
import com.dalritor.dealer.data.CategoryData;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.duohuo.dhroid.net.DhNet;
import net.duohuo.dhroid.net.JSONUtil;
import net.duohuo.dhroid.net.NetTask;
import net.duohuo.dhroid.net.Response;
import net.duohuo.dhroid.util.ViewUtil;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Brand -> model -> model detail picker. The brand list is the screen itself, a brand opens
 * ModelFragment in container_model, and with needModelDetailFragment a model opens its details
 * (from API.modelDetail) in container_modeldetail. The choice goes back as the result extras.
 */
public class CategoryActivity extends DealerBaseActivity implements
		ModelFragment.OnFragmentModelSelectionListener {
	/**
	 * The same object obtained from DealerApplication is handed to every ModelFragment made here.
	 */
	private CategoryData mCategoryData;
	/**
	 * Both flags come from the launching intent and are only passed on to ModelFragment.
	 * needModelDetailFragment defaults to true and isNotNeedDetail to false.
	 */
	private boolean needModelDetailFragment;
	private boolean isNotNeedDetail;

	/**
	 * showModels sets the brand fields and onFragmentModelSelection sets the model fields; all of
	 * them go into the final result.
	 */
	private String mBrandSlug, mBrandName, mModelSlug, mModelName, mModelThumbnail;

	private View detailV;
	private TextView detailModelT;
	/**
	 * mDetails.get(i) is the JSON object behind row i of detailAdapter. Both are cleared and
	 * filled together, so their indexes match.
	 */
	private List<JSONObject> mDetails = new ArrayList<JSONObject>();
	private ArrayAdapter<String> detailAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Read before setContentView, which runs initView.
		needModelDetailFragment = getIntent().getBooleanExtra("needModelDetailFragment", true);
		isNotNeedDetail = getIntent().getBooleanExtra("isNotNeedDetail", false);
		mCategoryData = DealerApplication.getInstance().getCategoryData();
		setContentView(R.layout.activity_category);
	}

	@Override
	public void initView() {
		setTitle("选择品牌");
		ListView brandListV = (ListView) findViewById(R.id.list);
		// The grid header is added only when there are hot brands; without it the list has no
		// header row.
		if (!mCategoryData.mHotBrandList.isEmpty()) {
			GridView hotV = (GridView) getLayoutInflater().inflate(R.layout.hot_brand_gridview, brandListV, false);
			hotV.setAdapter(new BrandAdapter(mCategoryData.mHotBrandList, R.layout.list_hot_brand_item));
			// A grid inside a list header does not measure its rows, so it gets their full height.
			int rows = (mCategoryData.mHotBrandList.size() + 3) / 4;
			// Example: 9 hot brands give (9 + 3) / 4 = 3 rows at four brands a row. Each row is 80
			// dp, so at density 2 the grid is 3 × 160 = 480 px tall.
			hotV.getLayoutParams().height = rows * (int) (80 * getResources().getDisplayMetrics().density);
			// The grid and the list share brandClick. Each parent gives back its own brand map
			// through getItemAtPosition.
			hotV.setOnItemClickListener(brandClick);
			brandListV.addHeaderView(hotV);
		}
		brandListV.setAdapter(new BrandAdapter(mCategoryData.mBrandList, R.layout.list_brand_item));
		brandListV.setOnItemClickListener(brandClick);

		detailV = findViewById(R.id.container_modeldetail);
		detailModelT = (TextView) findViewById(R.id.txt_model);
		ListView detailListV = (ListView) findViewById(R.id.listview);
		detailAdapter = new ArrayAdapter<String>(self, R.layout.list_model_detail_item, R.id.text);
		detailListV.setAdapter(detailAdapter);
		detailListV.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The detail list has no header, so position indexes mDetails directly.
				JSONObject jo = mDetails.get(position);
				Intent intent = new Intent();
				intent.putExtra("brandSlug", mBrandSlug);
				intent.putExtra("brandName", mBrandName);
				intent.putExtra("modelSlug", mModelSlug);
				intent.putExtra("modelName", mModelName);
				intent.putExtra("modelThumbnail", mModelThumbnail);
				intent.putExtra("modelDetailSlug", JSONUtil.getString(jo, "slug"));
				intent.putExtra("modelDetailName", JSONUtil.getString(jo, "name"));
				intent.putExtra("minyear", JSONUtil.getString(jo, "min_year"));
				intent.putExtra("maxyear", JSONUtil.getString(jo, "max_year"));
				// The result carries the brand, model and thumbnail saved at the earlier steps,
				// plus the chosen detail's slug, name and year range, all as strings.
				setResult(RESULT_OK, intent);
				finish();
			}
		});
	}

	private AdapterView.OnItemClickListener brandClick = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			@SuppressWarnings("unchecked")
			Map<String, String> brand = (Map<String, String>) parent.getItemAtPosition(position);
			// Null when the hot-brand header itself is clicked: a ListView returns null from
			// getItemAtPosition for a header added without data.
			if (brand == null) {
				return;
			}
			if ("ulimtd_slug".equals(brand.get("slug"))) {
				// 不限品牌: an empty result, so every brand and model extra reads as null.
				Intent intent = new Intent();
				intent.putExtras(new Bundle());
				setResult(RESULT_OK, intent);
				finish();
				return;
			}
			// Any other brand moves on to the model step with its slug, its name and its raw logo
			// path.
			showModels(brand.get("slug"), brand.get("name"), brand.get("logo_img"));
		}
	};

	private void showModels(String slug, String name, String logo) {
		mBrandSlug = slug;
		mBrandName = name;
		// Hides the detail panel left from an earlier brand before the new models show.
		detailV.setVisibility(View.GONE);
		findViewById(R.id.container_model).setVisibility(View.VISIBLE);
		// A new fragment for each brand, since ModelFragment binds the brand logo only when its
		// view is created.
		ModelFragment fragment = new ModelFragment();
		fragment.mCategoryData = mCategoryData;
		fragment.mBrandSlug = slug;
		fragment.mBrandName = name;
		fragment.brand_logo_url = logoUrl(logo);
		fragment.isNotNeedDetail = isNotNeedDetail;
		fragment.needModelDetailFragment = needModelDetailFragment;
		// replace removes the previous brand's ModelFragment from container_model.
		getSupportFragmentManager().beginTransaction().replace(R.id.container_model, fragment).commit();
	}

	private String logoUrl(String logo) {
		// The logo path is appended to a fixed host, followed by a path read from the app's meta
		// entry brand_model_logo_img. The brand rows use this too.
		return "http://images.example/" + DealerApplication.getInstance().getApiUrlFromMeta("brand_model_logo_img") + logo;
	}

	@Override
	public void onFragmentModelSelection(String slug, String name, String logoImg) {
		// Saved before the request, so the detail row click can return them later.
		mModelSlug = slug;
		mModelName = name;
		mModelThumbnail = logoImg;
		// The detail versions of the chosen model, fetched while a dialog shows.
		DhNet net = new DhNet(API.modelDetail);
		net.addParam("model", slug);
		net.doGetInDialog(new NetTask(self) {

			@Override
			public void doInUI(Response response, Integer transfer) {
				if (response.isSuccess()) {
					// The lists are cleared only on success, so a failed fetch keeps the previous
					// model's rows. A missing detail_models array leaves both lists empty, but the
					// panel still opens.
					JSONArray jsa = response.jSONArrayFrom("detail_models");
					mDetails.clear();
					detailAdapter.clear();
					for (int i = 0; jsa != null && i < jsa.length(); i++) {
						JSONObject jo = jsa.optJSONObject(i);
						mDetails.add(jo);
						detailAdapter.add(JSONUtil.getString(jo, "name"));
					}
					detailModelT.setText(mModelName);
					detailV.setVisibility(View.VISIBLE);
				} else {
					// On failure the server message is shown as a toast, and the detail panel
					// keeps its state.
					showToast(response.msg);
				}
			}
		});
	}

	/**
	 * Rows of brand maps (name, slug, logo_img); 不限品牌 shows its local image.
	 */
	class BrandAdapter extends BaseAdapter {
		private List<Map<String, String>> brands;
		private int layout;

		public BrandAdapter(List<Map<String, String>> brands, int layout) {
			this.brands = brands;
			this.layout = layout;
		}

		public int getCount() {
			return brands.size();
		}

		public Object getItem(int position) {
			return brands.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			// Rows are reused, and the name and logo are set again on every call, so a reused row
			// never keeps another brand's logo.
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(layout, parent, false);
			}
			Map<String, String> brand = brands.get(position);
			ImageView logoI = (ImageView) convertView.findViewById(R.id.brandLogo);
			((TextView) convertView.findViewById(R.id.brandText)).setText(brand.get("name"));
			String logo = brand.get("logo_img");
			// The ulimtd_slug check wins over any logo_img. A null or empty logo falls back to
			// brandnull.
			if ("ulimtd_slug".equals(brand.get("slug"))) {
				logoI.setImageResource(R.drawable.ulmtd_brand);
			} else if (logo == null || logo.length() == 0) {
				logoI.setImageResource(R.drawable.brandnull);
			} else {
				// Network logos use the same logoUrl with a query suffix added; "brandpic" is
				// passed on to ViewUtil.bindNetImage.
				ViewUtil.bindNetImage(logoI, logoUrl(logo) + "?imageView2/0/w/100/h/100", "brandpic");
			}
			return convertView;
		}
	}
}

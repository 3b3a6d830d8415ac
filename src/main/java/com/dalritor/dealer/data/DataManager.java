/*
 * Each get method hands fetch its URL, file name and preference key, plus a Loader that empties
 * the matching data and reloads it. fetch makes one GET request. On success it writes the array to
 * disk, then loads it, then stores the given timestamp, so the file and the stored time agree.
 * count is a public counter that callers share through the single instance.
 */
package com.dalritor.dealer.data;

import android.content.Context;
import android.content.SharedPreferences;

import com.dalritor.dealer.api.API;
import com.dalritor.dealer.util.FileUtils;

import net.duohuo.dhroid.net.DhNet;
import net.duohuo.dhroid.net.NetTask;
import net.duohuo.dhroid.net.Response;

import org.json.JSONArray;

/**
 * Downloads the brand, model, hot brand and city data. Each set is saved under the file name
 * DealerApplication reads at start, loaded into its data object and its timestamp stored in the
 * "db" preferences. count tells how many of the four sets are in.
 */
public class DataManager {
	private static DataManager instance;

	/**
	 * Only rises, and only for a set with no readable file before its download; nothing here
	 * resets it.
	 */
	public int count = 0;

	/**
	 * The load step for one data set. It runs in the UI callback after the file is written.
	 */
	private interface Loader {
		void load(JSONArray json);
	}

	public static synchronized DataManager getInstance() {
		if (instance == null) {
			instance = new DataManager();
		}
		return instance;
	}

	public void getBrandData(final CategoryData data, String rootPath, Context context,
			int timestamp) {
		fetch(API.getBrandData, "mobile_brands", "local_brand_time", rootPath, context, timestamp,
				new Loader() {
					@Override
					public void load(JSONArray json) {
						data.mBrandList.clear();
						data.LoadBrandData(json);
					}
				});
	}

	public void getModelData(final CategoryData data, String rootPath, Context context,
			int timestamp) {
		fetch(API.getModelData, "mobile_models", "local_model_time", rootPath, context, timestamp,
				new Loader() {
					@Override
					public void load(JSONArray json) {
						data.mModelList.clear();
						data.LoadModelData(json);
					}
				});
	}

	public void getHotBrandData(final CategoryData data, String rootPath, Context context,
			int timestamp) {
		fetch(API.getHotBrand, "mobile_hot_brands", "local_hot_time", rootPath, context, timestamp,
				new Loader() {
					@Override
					public void load(JSONArray json) {
						// Hot brands are kept in two places, mHotBrandList and hotBrand, and both
						// are emptied before reloading.
						data.mHotBrandList.clear();
						data.hotBrand.clear();
						data.LoadHotBrandData(json);
					}
				});
	}

	public void getCityData(final CityData data, String rootPath, Context context, int timestamp) {
		fetch(API.getCityData, "city", "local_city_time", rootPath, context, timestamp,
				new Loader() {
					@Override
					public void load(JSONArray json) {
						// There is no clearing here, because LoadCityData replaces both city lists
						// itself.
						data.LoadCityData(json);
					}
				});
	}

	/**
	 * The answer's "data" array is saved, loaded and its timestamp stored. A set whose file was
	 * readable before is not counted again: DealerApplication counted it when it read the file.
	 */
	private void fetch(String url, final String fileName, final String timeKey,
			final String rootPath, final Context context, final int timestamp,
			final Loader loader) {
		DhNet net = new DhNet(url);
		net.doGet(new NetTask(context) {
			@Override
			public void doInUI(Response response, Integer transfer) {
				JSONArray json = response.jSONArrayFrom("data");
				// A failed request, or an answer without a "data" array, changes nothing: no file,
				// no load, no timestamp and no count.
				if (!response.isSuccess() || json == null) {
					return;
				}
				FileUtils fileUtils = new FileUtils();
				// Read before the write, so it reflects the file as it was; a readable older array
				// means this set is already counted.
				boolean counted = fileUtils.readFile2JsonArray(rootPath, fileName) != null;
				fileUtils.writeFile(rootPath, fileName, json.toString());
				loader.load(json);
				SharedPreferences shareDB = context.getSharedPreferences("db",
						Context.MODE_PRIVATE);
				// The timestamp is stored only after the data is written and loaded; commit writes
				// it at once.
				shareDB.edit().putInt(timeKey, timestamp).commit();
				// Example: at the first start there is no file, so counted is false and count goes
				// from 0 to 1. On a later refresh the old file reads back, so count stays at 1.
				if (!counted) {
					count++;
				}
			}
		});
	}
}

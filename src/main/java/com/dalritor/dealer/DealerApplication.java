/*
 * Sets up app-wide services at startup and holds the shared car catalogue and city data for the
 * rest of the app. onCreate configures the dhroid network keys and headers, dependency bindings,
 * image loading and a device identifier, then posts initData to run after startup. initData loads
 * four cached catalogue files into CategoryData and CityData, counting each success in
 * DataManager.count, and also asks the server for meta data whose per-entry timestamps decide
 * which files DataManager re-downloads. getReady reports when all four cached sets have loaded,
 * and the getters over mMetaJson read entries from the latest meta data.
 */
package com.dalritor.dealer;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Handler;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.dalritor.dealer.data.CategoryData;
import com.dalritor.dealer.data.CityData;
import com.dalritor.dealer.data.DataManager;
import com.dalritor.dealer.data.UserManager;
import com.dalritor.dealer.util.DealerUtil;
import com.dalritor.dealer.util.FileUtils;
import com.dalritor.dealer.view.dialog.NomalDialog;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.umeng.fb.push.FeedbackPush;
import com.umeng.message.PushAgent;

import java.util.HashMap;
import java.util.UUID;

import net.duohuo.dhroid.Const;
import net.duohuo.dhroid.adapter.ValueFix;
import net.duohuo.dhroid.dialog.IDialog;
import net.duohuo.dhroid.ioc.Instance;
import net.duohuo.dhroid.ioc.IocContainer;
import net.duohuo.dhroid.net.DhNet;
import net.duohuo.dhroid.net.GlobalCodeHandler;
import net.duohuo.dhroid.net.GlobalParams;
import net.duohuo.dhroid.net.NetTask;
import net.duohuo.dhroid.net.Response;
import net.duohuo.dhroid.net.cache.DaoHelper;
import net.duohuo.dhroid.util.UserLocation;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DealerApplication extends Application {
	/**
	 * Set in onCreate, so getInstance returns null until the application object has been created.
	 */
	private static DealerApplication instance;

	public static DealerApplication getInstance() {
		return instance;
	}

	private String deviceCode = "";
	private final CategoryData mCategoryData = new CategoryData();
	private final CityData mCityData = new CityData();

	private JSONObject mMetaJson = null;
	private JSONArray mBrandJson = null;
	private JSONArray mModelJson = null;
	private JSONArray mCityJson = null;
	private JSONArray mHotBrandJson = null;
	private Handler mHandler;

	String rootPath = "";

	private String version = "";
	/**
	 * Latched by getReady: once it becomes true it is never recomputed or reset.
	 */
	boolean mReady = false;
	public IDialog dialoger;
	public static ImageLoaderConfiguration imageconfig;
	static SharedPreferences defValues;

	public String currentCity = "";
	private boolean isLogin = false;
	private UserManager mUserManager = null;

	public boolean getIsLogin() {
		return isLogin;
	}

	public void setisLogin(boolean islogin) {
		isLogin = islogin;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;

		// These keys tell the dhroid net adapters which request parameters carry paging and which
		// response fields hold the total, the data and the success status.
		Const.netadapter_page_no = "page";
		Const.netadapter_step = "step";
		Const.response_total = "totalRows";
		Const.response_data = "data";
		Const.netadapter_step_default = 10;
		Const.DATABASE_VERSION = 5;

		Const.response_success = "status";
		Const.response_result_status = "success";
		Const.headMap = new HashMap<String, String>();
		// getAppVersion returns null on failure, in which case both headers contain the text
		// "null" in place of the version.
		String user_version = "B " + getAppVersion();
		String user_agent = "dealer/" + getAppVersion()
				+ " (android;android" + Build.VERSION.RELEASE + "; )";
		Const.headMap.put("app-version", user_version);
		Const.headMap.put("User-Agent", user_agent);

		// The application must be registered with the container before the bindings below or any
		// get call.
		IocContainer.getShare().initApplication(this);
		IocContainer.getShare().bind(DealerValueFix.class).to(ValueFix.class)
				.scope(Instance.InstanceScope.SCOPE_SINGLETON);
		IocContainer.getShare().bind(NomalDialog.class).to(IDialog.class)
				.scope(Instance.InstanceScope.SCOPE_SINGLETON);
		IocContainer.getShare().bind(KmlGlobalCodeHandler.class)
				.to(GlobalCodeHandler.class)
				.scope(Instance.InstanceScope.SCOPE_SINGLETON);

		IocContainer.getShare().bind(DaoHelper.class)
				.to(OrmLiteSqliteOpenHelper.class)
				.scope(Instance.InstanceScope.SCOPE_SINGLETON);
		// Resolves to the NomalDialog singleton bound just above, so this line must follow that
		// bind.
		this.dialoger = IocContainer.getShare().get(IDialog.class);
		defValues = IocContainer.getShare().getApplicationContext()
				.getSharedPreferences("defvalues", MODE_PRIVATE);
		imageconfig = new ImageLoaderConfiguration.Builder(
				getApplicationContext()).threadPoolSize(3).threadPriority(3)
				.memoryCacheSize(1500000).denyCacheImageMultipleSizesInMemory()
				.discCacheFileNameGenerator(new Md5FileNameGenerator()).build();
		ImageLoader.getInstance().init(imageconfig);
		UserLocation.getInstance().init(getApplicationContext());

		rootPath = DealerUtil.getRootPath(getApplicationContext());

		// The Handler is created on the thread running onCreate, so the posted work runs on that
		// same thread once onCreate has returned.
		mHandler = new Handler();
		mHandler.post(new Runnable() {

			@Override
			public void run() {
				FileUtils fileUtils = new FileUtils();
				// Cached meta data is loaded first so the meta getters have something to read
				// before the network reply replaces it.
				mMetaJson = fileUtils.readFile2JsonObject(rootPath, "meta_data");
				initData(fileUtils);
			}

		});

		// 初始化推送和意见反馈
		PushAgent mPushAgent = PushAgent.getInstance(this);
		mPushAgent.setDebugMode(true);
		FeedbackPush.getInstance(this).init(true);

		// 初始化uuid
		try {
			TelephonyManager tm = (TelephonyManager) getBaseContext()
					.getSystemService(
							Context.TELEPHONY_SERVICE);

			String tmDevice, tmSerial, androidId;
			// Concatenating with "" turns a null result into the text "null", so each part still
			// has a hash code.
			tmDevice = "" + tm.getDeviceId();
			tmSerial = "" + tm.getSimSerialNumber();
			androidId = ""
					+ android.provider.Settings.Secure.getString(
							getContentResolver(),
							android.provider.Settings.Secure.ANDROID_ID);

			// High 64 bits come from the Android ID hash. Low 64 bits put the device ID hash in
			// the upper half and the SIM serial hash in the lower half. The mask stops a negative
			// serial hash, such as -1, from sign-extending to all ones and erasing the device hash
			// after the OR.
			UUID deviceUuid = new UUID(androidId.hashCode(),
					((long) tmDevice.hashCode() << 32) | (tmSerial.hashCode() & 0xffffffffL));
			String uniqueId = deviceUuid.toString();
			DealerApplication.getInstance().setDeviceCode(uniqueId);
			GlobalParams params = IocContainer.getShare().get(
					GlobalParams.class);
			// If any step above throws, deviceCode stays "" and no device_code parameter is set.
			params.setGlobalParam("device_code", uniqueId);
		} catch (Exception e) {

		}

	}

	public void initData(final FileUtils fileUtils) {
		// Reset before the cached loads below, since getReady treats exactly 4 as all loaded.
		DataManager.getInstance().count = 0;
		DhNet net1 = new DhNet("http://api7.dealer-service.example/mobile/meta-data/");
		// The request runs asynchronously, so the cached files below are loaded before this
		// callback fires.
		net1.doGet(new NetTask(getApplicationContext()) {

			@Override
			public void doInUI(Response response, Integer transfered) {
				JSONObject json = response.jSON();
				// Only a reply with a meta_data array replaces mMetaJson; otherwise the cached
				// copy stays in use.
				if (json != null && json.has("meta_data")) {
					mMetaJson = json;
					SharedPreferences shareDB = getSharedPreferences(
							"db", MODE_PRIVATE);

					try {
						JSONObject brand_json = getDataFromMeta("brand_json");
						if (brand_json != null) {
							// A server timestamp newer than the stored one triggers a download.
							// Stored values default to 0, so with nothing stored any positive
							// server timestamp triggers one.
							int brandtime = brand_json.getInt("timestamp");
							int local_brand_time = shareDB.getInt("local_brand_time",
									0);
							if (local_brand_time < brandtime) {
								DataManager.getInstance().getBrandData(
										mCategoryData, rootPath,
										getApplicationContext(),brandtime);
							}
						}

						JSONObject model_json = getDataFromMeta("model_json");
						if (model_json != null) {
							int modeltime = model_json.getInt("timestamp");
							int local_model_time = shareDB.getInt("local_model_time",
									0);
							if (local_model_time < modeltime) {
								DataManager.getInstance().getModelData(
										mCategoryData, rootPath,
										getApplicationContext(), modeltime);
							}
						}
						
						JSONObject hot_brand = getDataFromMeta("hot_brand");
						if(hot_brand!=null){
							int hottime = hot_brand.getInt("timestamp");
							int local_hot_time = shareDB.getInt("local_hot_time",
									0);
							if (local_hot_time < hottime) {
								DataManager.getInstance().getHotBrandData(
										mCategoryData, rootPath,
										getApplicationContext(), hottime);
							}
						}

						JSONObject city_json = getDataFromMeta("city_json");
						if (city_json != null) {
							int citytime = city_json.getInt("timestamp");
							int local_city_time = shareDB.getInt("local_city_time", 0);
							if (local_city_time < citytime) {
								DataManager.getInstance().getCityData(mCityData,
										rootPath, getApplicationContext(),
										citytime);
							}
						}

					} catch (JSONException e) {
						// A missing or non-integer timestamp aborts the remaining checks, so
						// entries after the failing one are not refreshed.
						e.printStackTrace();
					}
				}
			}
		});

		// Each of the four cached files that reads as a JSON array adds one to the count; a
		// missing file leaves that data set empty and keeps getReady false.
		mBrandJson = fileUtils.readFile2JsonArray(rootPath, "mobile_brands");
		if (mBrandJson != null) {
			mCategoryData.LoadBrandData(mBrandJson);
			DataManager.getInstance().count++;
		}
		
		mHotBrandJson = fileUtils.readFile2JsonArray(rootPath, "mobile_hot_brands");
		if(mHotBrandJson!=null){
			mCategoryData.LoadHotBrandData(mHotBrandJson);
			DataManager.getInstance().count++;
		}
		
		mModelJson = fileUtils.readFile2JsonArray(rootPath, "mobile_models");
		if (mModelJson != null) {
			mCategoryData.LoadModelData(mModelJson);
			DataManager.getInstance().count++;
		}

		mCityJson = fileUtils.readFile2JsonArray(rootPath, "city");
		if (mCityJson != null) {
			mCityData.LoadCityData(mCityJson);
			DataManager.getInstance().count++;
		}

	}

	/**
	 * Scans every entry without stopping, so if several are named android_dealer the last one's
	 * extra_data wins. Returns null when no meta data is loaded or no entry matches.
	 */
	public String getUpdateVersion() {
		String version = null;
		if (mMetaJson == null) {
		} else {
			try {
				JSONArray meta = mMetaJson.getJSONArray("meta_data");
				for (int i = 0; i < meta.length(); i++) {
					if (meta.getJSONObject(i).getString("name")
							.equals("android_dealer")) {
						version = meta.getJSONObject(i).getString("extra_data");
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return version;
	}

	/**
	 * Returns the whole matching entry, with the last match winning. A JSONException is logged and
	 * whatever had matched before it is returned.
	 */
	public JSONObject getDataFromMeta(String name) {
		JSONObject json = null;
		if (mMetaJson == null) {
		} else {
			try {
				JSONArray meta = mMetaJson.getJSONArray("meta_data");
				for (int i = 0; i < meta.length(); i++) {
					if (name.equals(meta.getJSONObject(i).getString("name"))) {
						json = meta.getJSONObject(i);
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return json;
	}

	/**
	 * Same scan as getDataFromMeta but returns the entry's url field; null when absent.
	 */
	public String getApiUrlFromMeta(String name) {
		String url = null;
		if (mMetaJson == null) {
		} else {
			try {
				JSONArray meta = mMetaJson.getJSONArray("meta_data");
				for (int i = 0; i < meta.length(); i++) {
					if (name.equals(meta.getJSONObject(i).getString("name"))) {
						url = meta.getJSONObject(i).getString("url");
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return url;
	}

	public boolean getReady() {
		if (!mReady) {
			// With 3 of 4 files loaded this returns false; once the count reaches 4 the flag stays
			// true for later calls.
			mReady = (DataManager.getInstance().count == 4);
			System.out.println("完成数量:" + DataManager.getInstance().count);
		}
		return mReady;
	}

	public String getDeviceCode() {
		return deviceCode;
	}

	public void setDeviceCode(String deviceCode) {
		this.deviceCode = deviceCode;
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public CategoryData getCategoryData() {
		return mCategoryData;
	}

	public CityData getCityData() {
		return mCityData;
	}

	public String getCurrentCity() {
		return currentCity;
	}

	public void setCurrentCity(String currentCity) {
		this.currentCity = currentCity;
		// Keeps the city data's copy of the current city in step with this field.
		mCityData.mCurrentCity = currentCity;
	}

	private String getAppVersion() {
		String version = null;
		try {
			String pkName = this.getPackageName();
			version = this.getPackageManager().getPackageInfo(pkName, 0).versionName;
		} catch (Exception e) {

		}
		return version;
	}

}

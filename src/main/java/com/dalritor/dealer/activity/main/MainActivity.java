/*
 * Home screen for a signed-in dealer: it fetches the dealer's profile once, polls car-source
 * counts every minute while visible, offers an update prompt and links to the other sections. The
 * title bar's right action shows the working city, taken from the "user_city" preferences or else
 * from UserLocation, and opens CityActivity to pick a new one; the result is written back to the
 * same preferences and to DealerApplication. onCreate sets up Umeng feedback and push, and
 * initView wires the views. The polling Timer is recreated in onResume and cancelled in onStop and
 * onDestroy.
 */
package com.dalritor.dealer.activity.main;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.Toast;

import com.dalritor.dealer.DealerApplication;
import com.dalritor.dealer.R;
import com.dalritor.dealer.activity.DealerBaseActivity;
import com.dalritor.dealer.activity.allcar.AllCarActivity;
import com.dalritor.dealer.activity.car.NewBuyCaiListAcitvity;
import com.dalritor.dealer.activity.my.DiscountActivity;
import com.dalritor.dealer.activity.my.EditProfileActivity;
import com.dalritor.dealer.activity.my.ReservationActivity;
import com.dalritor.dealer.activity.setting.PushIntentService;
import com.dalritor.dealer.activity.setting.SettingActivity;
import com.dalritor.dealer.activity.tool.ToolIndexActivity;
import com.dalritor.dealer.bean.User;
import com.dalritor.dealer.util.AddAliasTask;
import com.dalritor.dealer.util.DealerUtil;
import com.dalritor.dealer.util.StepRecord;
import com.umeng.fb.FeedbackAgent;
import com.umeng.message.PushAgent;

import java.util.Timer;
import java.util.TimerTask;

import net.duohuo.dhroid.net.DhNet;
import net.duohuo.dhroid.net.JSONUtil;
import net.duohuo.dhroid.net.NetTask;
import net.duohuo.dhroid.net.Response;
import net.duohuo.dhroid.util.UserLocation;
import net.duohuo.dhroid.util.ViewUtil;
import net.duohuo.dhroid.view.BadgeView;

import org.json.JSONObject;

public class MainActivity extends DealerBaseActivity implements OnClickListener {

	/**
	 * Request code that onActivityResult matches to recognise the CityActivity result.
	 */
	private final int REQUEST_CITY = 0;

	ImageView mAvatarImgView;
	ImageView mOrderImg;
	View toolLayoutV, buyCarLayoutV, allCarLayoutV, myshop_layoutV,bradeV;

	/**
	 * Badge drawn over bradeV with the count of cars to sell, refreshed by getCarCount.
	 */
	BadgeView badgeT;

	/**
	 * Polling timer. A cancelled Timer cannot be scheduled again, so onResume always builds a new
	 * one.
	 */
	Timer mTimer;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		FeedbackAgent fb=new FeedbackAgent(this);
		fb.openAudioFeedback();//打开声音提醒
		fb.openFeedbackPush();//推送消息
		PushAgent pushAgent=PushAgent.getInstance(getApplicationContext());//友盟自带消息推送
		pushAgent.enable();
		pushAgent.setPushIntentServiceClass(PushIntentService.class);
		new AddAliasTask(DealerApplication.getInstance().getDeviceCode(),"dalritor").execute();//发送别名设置消息
		
	}

	@Override
	public void initView() {
		setTitle("公平价车商版");
		setLeftAction("设置", new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent settingIntent = new Intent(self, SettingActivity.class);
				startActivity(settingIntent);
				StepRecord.recordStep(self, "B首页-设置", "");
			}
		});

		SharedPreferences sharedPreferences = this.getSharedPreferences(
				"user_city", Context.MODE_PRIVATE);
		// An empty string is the default, so a user who never picked a city falls through to the
		// located city.
		String user_city = sharedPreferences.getString("city", "");

		String city;
		if (TextUtils.isEmpty(user_city)) {
			city = UserLocation.getInstance().getCity();
		} else {
			city = user_city;
		}

		// The city is published to the application before the title shows it, so other screens
		// read the same value.
		DealerApplication.getInstance().setCurrentCity(city);

		setRightAction(city, new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				StepRecord.recordStep(self,"B首页-城市","");
				// getReady guards the picker, because CityActivity reads CityData from the
				// application. Without loaded data the user gets a toast about the network
				// instead.
				if (DealerApplication.getInstance().getReady()) {
					Intent it = new Intent(self, CityActivity.class);
					it.putExtra("needProvince", false);
					startActivityForResult(it, REQUEST_CITY);
				} else {
					showToast("数据未加载成功,请检查网络是否连接!");
				}
			}
		});

		mOrderImg = (ImageView) findViewById(R.id.order);
		mOrderImg.setOnClickListener(this);

		mAvatarImgView = (ImageView) findViewById(R.id.imgView_avatar);
		mAvatarImgView.setOnClickListener(this);

		toolLayoutV = findViewById(R.id.tool_layout);
		toolLayoutV.setOnClickListener(this);

		buyCarLayoutV = findViewById(R.id.buycar_layout);
		buyCarLayoutV.setOnClickListener(this);

		myshop_layoutV = findViewById(R.id.myshop_layout);
		myshop_layoutV.setOnClickListener(this);

		bradeV = findViewById(R.id.brade);
		allCarLayoutV = findViewById(R.id.all_car_layout);
		allCarLayoutV.setOnClickListener(this);
		// The badge stays hidden until getCarCount reports a positive sell count.
		badgeT = new BadgeView(this, bradeV);
		badgeT.setBadgePosition(2);
		badgeT.setTextColor(Color.WHITE); // text color
		badgeT.setBadgeBackgroundColor(getResources().getColor(R.color.text_red));
		badgeT.setTextSize(12);

		// The profile fetch and update check run once per initView. Car counts are refreshed by
		// the timer set up in onResume.
		getUserInFo();
		updateApp();//检查版本更新

	}

	@Override
    public void onResume() {
		super.onResume();
		// Any earlier timer is cancelled first, so at most one polling schedule runs even if
		// onResume arrives without an onStop in between.
		if (mTimer != null) {
			mTimer.cancel();
		}

		mTimer = new Timer();
		// With delay 0 the first fetch runs at once, then every 60 * 1000 ms, that is once a
		// minute. The task runs on the Timer's own thread, not the UI thread.
		mTimer.schedule(new TimerTask() {

			@Override
			public void run() {
				getCarCount();
			}
		}, 0, 60 * 1000);
	}

	/**
	 * Reads the update string held by DealerApplication as '|'-separated fields with the version
	 * first. For "2.1|Fix A|Fix B" the version is "2.1", and the dialog opens only if
	 * compareVersion("2.1", installed) returns a positive value. A null string, a string without
	 * '|', or an unknown installed version shows nothing.
	 */
	public void updateApp() {
		String mCurrentVersion = getAppVersion();
		// The installed version is stored on the application even when no update string is
		// present.
		DealerApplication.getInstance().setVersion(mCurrentVersion);
		String mUpdateVersion = ((DealerApplication) getApplication())
				.getUpdateVersion();
		if (mUpdateVersion == null) {
			return;
		}
		String[] info = mUpdateVersion.split("\\|");
		String strVersion = null;
		if (info != null && info.length > 1) {
			strVersion = info[0];
		}
		if (mCurrentVersion != null && strVersion != null
				&& DealerUtil.compareVersion(strVersion, mCurrentVersion) > 0) {
			showUpdateDialog(mUpdateVersion);
		}
	}

	private void showUpdateDialog(String updateInfo) {
		// Every field after the first becomes one line of the message, so "2.1|Fix A|Fix B" lists
		// "Fix A" and "Fix B" under a title ending in "2.1".
		String[] info = updateInfo.split("\\|");
		String strVersion = "";
		String strInfo = "";
		if (info != null && info.length > 1) {
			strVersion = info[0];
			for (int i = 1; i < info.length; i++) {
				strInfo = strInfo + info[i] + "\n";
			}
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("发现新版本 " + strVersion);
		builder.setMessage((info.length == 0 ? "" : strInfo)
				+ "\n如果更新失败，请至\nwww.carprice.example 下载更新");
		builder.setPositiveButton("立即更新", new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						Intent it = new Intent(Intent.ACTION_VIEW);
						// The download address is the site root plus the path that
						// DealerApplication reads from metadata under "android_dealer". It is
						// opened by whichever app handles ACTION_VIEW.
						Uri uri = Uri.parse("http://www.carprice.example" + DealerApplication.getInstance().getApiUrlFromMeta("android_dealer"));
						it.setData(uri);
						startActivity(it);
					}
				});
		builder.setNegativeButton("以后再说",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		builder.create().show();
	}

	/**
	 * Returns the manifest versionName, or null when the lookup throws, which makes updateApp skip
	 * the comparison.
	 */
	private String getAppVersion() {
		try {
			String pkName = this.getPackageName();
			return this.getPackageManager().getPackageInfo(
					pkName, 0).versionName;
		} catch (Exception e) {
		}
		return null;
	}

	public void getUserInFo() {
		DhNet net2 = new DhNet("http://api7.carprice.example/mobile/dealer/get-dealer-info/");
		net2.doGetInDialog(new NetTask(self) {
			@Override
			public void doInUI(Response response, Integer transfer) {
				// On success the response fills the User singleton and binds the name and company
				// views. On failure the message is shown as a toast.
				if (response.isSuccess()) {
					final JSONObject jo = response.jSON();
					User user = User.getInstance();
					user.setCompany(JSONUtil.getString(jo, "company"));
					user.setName(JSONUtil.getString(jo, "username"));
					user.setPhone(JSONUtil.getString(jo, "phone"));
					user.setHeadUrl(JSONUtil.getString(jo, "avatar"));

					// The displayed name comes from "contact", while the User's name is set from
					// "username".
					String name = JSONUtil.getString(jo, "contact");
					// The literal text "null" is treated like an empty value, so both show an
					// empty field.
					if (TextUtils.isEmpty(name) || name.equals("null")) {
						name = "";
					}
					ViewUtil.bindView(findViewById(R.id.name), name);
					
					String company = user.getCompany();
					if (TextUtils.isEmpty(company) || company.equals("null")) {
						company = "";
					}
					ViewUtil.bindView(findViewById(R.id.company), company);
				} else {
					showToast(response.msg);
				}
			}
			
			@Override
			public void onErray(Response response) {
				Toast.makeText(self, response.msg, 500).show();
			}
			
		});
	}

	private void getCarCount() {
		DhNet net2 = new DhNet("http://api7.carprice.example/mobile/dealer/get-car-source-data/");
		net2.doGet(new NetTask(self) {
			@Override
			public void doInUI(Response response, Integer transfer) {
				if (response.isSuccess()) {
					JSONObject jo = response.jSON();
					int sell_car_count = JSONUtil.getInt(jo, "sell_car_count");
					// Badge rule: 0 or less hides it, 1 to 99 shows the number, and above 99 shows
					// "N". So 7 shows "7" and 150 shows "N".
					if (sell_car_count > 0) {
						if (sell_car_count > 99) {
							badgeT.setText("N");
						} else {
							badgeT.setText(sell_car_count + "");
						}
						badgeT.show();
					} else {
						badgeT.hide();
					}

					int store_car_count = JSONUtil.getInt(jo, "store_car_count");
					// The on-sale and newly-added totals go to their own text views. A failed
					// response leaves the badge and both texts unchanged.
					ViewUtil.bindView(findViewById(R.id.shop_count), "共"
							+ store_car_count + "辆车在售");

					int new_car_count = JSONUtil.getInt(jo, "new_car_count");
					ViewUtil.bindView(findViewById(R.id.xinzeng_count), "新增"
							+ new_car_count + "辆车");
				}
			}

		});
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Stops polling while the screen is hidden. onResume starts a fresh timer.
		if (mTimer != null) {
			mTimer.cancel();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mTimer != null) {
			mTimer.cancel();
		}
		
		// Clearing the flag makes SplashActivity log in again from stored credentials on the next
		// launch instead of going straight home.
		DealerApplication.getInstance().setisLogin(false);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case REQUEST_CITY:
			switch (resultCode) {
			case RESULT_OK:
				// On RESULT_OK, CityActivity returns its launching intent with "city" added, so
				// the extras are present.
				String city = data.getExtras().getString("city");
				// The new city is applied only when it is present and the device runs Honeycomb
				// (API 11) or later. Otherwise the title, preferences and application keep the old
				// value.
				if (city != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
					setRightText(city);
					SharedPreferences sharedPreferences = this.getSharedPreferences("user_city", Context.MODE_PRIVATE);
					SharedPreferences.Editor ed = sharedPreferences.edit();
					ed.putString("city", city);
					// commit writes synchronously, so the stored city is in place before the
					// application's current city is updated.
					ed.commit();

					DealerApplication.getInstance().setCurrentCity(city);
				}
				break;
			default:
				break;
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onClick(View v) {
		// Each tile opens its section. The all-car, shop and tool tiles also record a StepRecord
		// step; the order, buy-car and avatar tiles do not.
		switch (v.getId()) {
		case R.id.order:
			Intent it = new Intent(self, ReservationActivity.class);
			startActivity(it);
			break;
		case R.id.buycar_layout:
			Intent it1 = new Intent(self, NewBuyCaiListAcitvity.class);
			startActivity(it1);
			break;
		case R.id.all_car_layout:
			Intent it2 = new Intent(self, AllCarActivity.class);
			startActivity(it2);
			StepRecord.recordStep(self, "B首页-全网个人车源", "");
			break;
		case R.id.myshop_layout:
			Intent it3 = new Intent(self, DiscountActivity.class);
			startActivity(it3);
			StepRecord.recordStep(self, "B首页-我的店铺", "");
			break;
		case R.id.imgView_avatar:
			startActivity(new Intent(self, EditProfileActivity.class));
			break;
		case R.id.tool_layout:
			Intent it4 = new Intent(self, ToolIndexActivity.class);
			startActivity(it4);
			StepRecord.recordStep(self, "B首页-工具箱", "");
			break;

		default:
			break;
		}
	}

}

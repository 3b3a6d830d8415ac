/*
 * Collects a car's details on one form and posts them to the server as a sell listing, after
 * uploading its photos one at a time. Each form row opens a picker: category, city, extra message,
 * a color popup, or a date dialog. The results land in fields and TextViews, and the next-step
 * branch of onClick checks them in order, fills the AssessmentData singleton, and finishes with
 * RESULT_OK when the post succeeds. Each photo slot keeps its state in the tag of its first
 * ImageView: null or empty means free, "uploading" means in flight, and any other value is the
 * uploaded URL, which getPhotoPath collects. Picking or taking a photo binds it to a slot and
 * starts uploadImg, and uploadPhotoCount and uploadedCount decide when the progress dialog closes.
 */
package com.dalritor.dealer.activity.tool;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.dalritor.dealer.DealerApplication;
import com.dalritor.dealer.R;
import com.dalritor.dealer.activity.DealerBaseActivity;
import com.dalritor.dealer.activity.category.CategoryActivity;
import com.dalritor.dealer.activity.main.CityActivity;
import com.dalritor.dealer.activity.main.PhotoSelectorActivity;
import com.dalritor.dealer.activity.my.WriteContactActivity;
import com.dalritor.dealer.api.Constant;
import com.dalritor.dealer.constant.Const;
import com.dalritor.dealer.data.AssessmentData;
import com.dalritor.dealer.data.UserManager;
import com.dalritor.dealer.photo.model.PhotoModel;
import com.dalritor.dealer.util.PhotoUtil;
import com.dalritor.dealer.util.StepRecord;
import com.dalritor.dealer.view.ColorSelectPop;
import com.dalritor.dealer.view.dialog.DatePickerDialog;

import java.io.File;
import java.util.Calendar;
import java.util.List;

import net.duohuo.dhroid.net.DhNet;
import net.duohuo.dhroid.net.JSONUtil;
import net.duohuo.dhroid.net.NetTask;
import net.duohuo.dhroid.net.Response;
import net.duohuo.dhroid.net.upload.FileInfo;

import org.json.JSONArray;

// 输入车辆信息
public class SellCarActivity extends DealerBaseActivity implements View.OnClickListener {

	/**
	 * Request codes for startActivityForResult, matched in onActivityResult; together with
	 * Constant.PICK_PHOTO they are case labels of one switch, so their values must stay distinct.
	 */
	private static final int REQUEST_MSG = 0;
	private static final int REQUEST_CAR_TYPE = 1;
	private static final int REQUEST_CITY = 3;
	private static final int REQUEST_CROP = 7;
	private static final int REQUEST_IMG_TAKE = 8;
	private static final int REQUEST_IMG_GET = 9;
	private static final int REQUEST_LOGIN = 10;
	private static final int RESULT_CONTACT = 11;
	/**
	 * Matched only in onActivityResult, where a RESULT_OK under this code finishes the activity.
	 */
	private static final int Ass = 999;

	private EditText mDistanceEdit;
	private EditText et_rmb;

	private TextView carTypeText;
	private TextView dateLicenseText;
	private TextView cityText;
	private TextView msgText;
	private TextView car_color;
	private TextView baoxian_text;

	private View carTypeLayout;
	private View dateLicenseLayout;
	private View cityLocationLayout;
	private View leaveMsgLayout;
	private View layout_car_color;
	private View layout_car_baoxian;
	private View layout_car_nianjian;
	private View layout_car_guohu;

	private Button mNextStepBtn;

	private View mGetPicLayout, mTakePicLayout;
	private ImageView mCloseLayoutImg;

	private PopupWindow mPopupWindow;
	private String mPhotoPath;
	/**
	 * Cache subfolder made in onCreate; camera shots and the square copies of gallery picks are
	 * written here.
	 */
	private File dir;

	// 选择车型查询返回值
	private String mYear;
	private String mMonth;
	private String mModelName;
	private String mModelDetailName;
	private String mModelSlug;
	private String mModelDetailSlug;
	private String mBrandSlug;
	private String mBrandName;
	private String mModelThumbnail;
	private String mMessage;
	private String mFirstPath;
	private String mSecondPath;
	private String mThirdPath;
	/**
	 * Year bounds read from the category result; setTime shows no 上牌时间 dialog while maxyear is
	 * null.
	 */
	private String maxyear;
	private String minyear;
	/**
	 * Set by onClick just before setTime; the dialog callback reads the current value when a date
	 * is chosen to decide which field gets it.
	 */
	String dialog_type;
	private TextView ed_nianjian;
	private EditText ed_guohu;
	private AssessmentData mAssessData;
	private DatePickerDialog dateDialog;
	/**
	 * Day from the 上牌时间 dialog, kept only when non-empty; parsed as an int on submit.
	 */
	private String mday;
	ColorSelectPop pop;
	LinearLayout photoV;
	String tian;
	String yue;
	/**
	 * Slot picked by the last tap on a slot image or delete icon; a REQUEST_CROP result binds the
	 * cropped photo into this slot.
	 */
	int index = 0;
	/**
	 * Size of the current upload batch: 1 for a camera shot, the number picked for a gallery
	 * batch, lowered by one for each failed upload.
	 */
	private int uploadPhotoCount = 0;
	/**
	 * Successful uploads in the current batch; set back to 0 when it reaches uploadPhotoCount.
	 */
	private int uploadedCount = 0;

	/**
	 * Recomputed just before the gallery picker opens and passed to it as key_max.
	 */
	private int maxUpdatePhotos = 9;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sell_car);
		mAssessData = AssessmentData.getInstance();
		// mkdirs returns false when the folder already exists, and that result is not checked.
		dir = new File(getExternalCacheDir(), "gpj");
		dir.mkdirs();
		pop = new ColorSelectPop(self);
		photoV = (LinearLayout) findViewById(R.id.photo_layout);
		// Needs photoV set on the line above; wires the tap and delete listeners of every slot.
		initPhotoView();
	}

	@Override
	public void initView() {
		setTitle("直接卖车");
		carTypeLayout = findViewById(R.id.layout_car_type);
		dateLicenseLayout = findViewById(R.id.layout_date_license);
		cityLocationLayout = findViewById(R.id.layout_city);
		leaveMsgLayout = findViewById(R.id.layout_extra_msg);
		layout_car_color = findViewById(R.id.layout_car_color);
		layout_car_baoxian = findViewById(R.id.layout_car_baoxian);
		layout_car_nianjian = findViewById(R.id.layout_car_nianjian);
		layout_car_guohu = findViewById(R.id.layout_car_guohu);
		mNextStepBtn = (Button) findViewById(R.id.btn_next_step);

		mDistanceEdit = (EditText) findViewById(R.id.et_distance_run);

		et_rmb = (EditText) findViewById(R.id.et_rmb);
		ed_nianjian = (TextView) findViewById(R.id.ed_nianjian);
		ed_guohu = (EditText) findViewById(R.id.ed_guohu);

		carTypeLayout.setOnClickListener(this);
		dateLicenseLayout.setOnClickListener(this);
		cityLocationLayout.setOnClickListener(this);
		leaveMsgLayout.setOnClickListener(this);
		layout_car_color.setOnClickListener(this);
		layout_car_baoxian.setOnClickListener(this);
		layout_car_nianjian.setOnClickListener(this);
		layout_car_guohu.setOnClickListener(this);
		mNextStepBtn.setOnClickListener(this);

		carTypeText = (TextView) findViewById(R.id.tv_car_type);
		dateLicenseText = (TextView) findViewById(R.id.tv_date_license);
		msgText = (TextView) findViewById(R.id.tv_msg);
		cityText = (TextView) findViewById(R.id.tv_city);
		baoxian_text = (TextView) findViewById(R.id.baoxian_text);
		car_color = (TextView) findViewById(R.id.car_color);

		// 弹出框处理
		View view = LayoutInflater.from(this).inflate(R.layout.include_popup, null);
		mCloseLayoutImg = (ImageView) view.findViewById(R.id.imgView_close_layout);
		mGetPicLayout = view.findViewById(R.id.layout_get_pic);
		mTakePicLayout = view.findViewById(R.id.layout_take_pic);
		// 设置监听事件
		mCloseLayoutImg.setOnClickListener(this);
		mGetPicLayout.setOnClickListener(this);
		mTakePicLayout.setOnClickListener(this);
		// 弹出框
		mPopupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		mPopupWindow.setAnimationStyle(R.style.PopupMenu);// 动画
		mPopupWindow.setFocusable(true);
		mPopupWindow.setOutsideTouchable(true);
		// A background drawable is set so the outside-touchable popup is dismissed by a touch
		// outside it.
		mPopupWindow.setBackgroundDrawable(new BitmapDrawable());

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.layout_car_type:

			// Category data must be loaded before the picker opens; until then only a toast is
			// shown.
			if (!DealerApplication.getInstance().getReady()) {
				Toast.makeText(self, "数据加载中。", Toast.LENGTH_SHORT).show();
				return;
			}

			Intent it = new Intent();
			it.setClass(self, CategoryActivity.class);
			it.putExtra("needModelDetailFragment", true);
			startActivityForResult(it, REQUEST_CAR_TYPE);
			break;
		case R.id.layout_date_license:
			// Every date row needs a chosen car type first; the placeholder "请选择" counts as no
			// choice.
			dialog_type = "上牌时间";
			// date dialog
			if (!TextUtils.isEmpty(carTypeText.getText().toString()) && !carTypeText.getText().toString().equals("请选择")) {
				setTime(dialog_type);
			} else {
				Toast.makeText(self, "请选择车辆型号!", Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.layout_city:
			// city
			Intent it4 = new Intent(self, CityActivity.class);
			it4.putExtra("needProvince", false);
			startActivityForResult(it4, REQUEST_CITY);
			break;

		case R.id.layout_car_color:
			// A fresh layout is inflated on each tap and handed to the shared ColorSelectPop,
			// whose listener writes the chosen color into car_color.
			View popupWindow_view = LayoutInflater.from(self).inflate(R.layout.color_select_pop, null);
			pop.show(popupWindow_view);
			pop.setOnCheckResult(new ColorSelectPop.OnCheckResult() {

				@Override
				public void result(String color) {
					car_color.setText(color);
				}
			});
			break;
		case R.id.layout_car_baoxian:
			dialog_type = "保险到期";
			// date dialog
			if (!TextUtils.isEmpty(carTypeText.getText().toString()) && !carTypeText.getText().toString().equals("请选择")) {
				setTime(dialog_type);
			} else {
				Toast.makeText(self, "请选择车辆型号!", Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.layout_car_nianjian:
			dialog_type = "年检过期";
			// date dialog
			if (!TextUtils.isEmpty(carTypeText.getText().toString()) && !carTypeText.getText().toString().equals("请选择")) {
				setTime(dialog_type);
			} else {
				Toast.makeText(self, "请选择车辆型号!", Toast.LENGTH_SHORT).show();
			}
			break;

		case R.id.layout_extra_msg:
			Intent it3 = new Intent(self, ExtraMsgActivity.class);
			// A message entered before is passed back so the editor starts from it.
			if (!TextUtils.isEmpty(mMessage)) {
				it3.putExtra("message", mMessage);
			}
			startActivityForResult(it3, REQUEST_MSG);
			break;

		case R.id.btn_next_step:
			// Checks run in form order and stop at the first failure with a toast, so the request
			// is sent only when every field passes.
			if (TextUtils.isEmpty(carTypeText.getText().toString()) || carTypeText.getText().toString().equals("请选择")) {
				Toast.makeText(this, "请选择车辆型号!", Toast.LENGTH_SHORT).show();
				return;
			}
			if (TextUtils.isEmpty(dateLicenseText.getText().toString())) {
				Toast.makeText(this, "请选择上牌时间!", Toast.LENGTH_SHORT).show();
				return;
			}

			String mile = mDistanceEdit.getText().toString();
			if (TextUtils.isEmpty(mile)) {
				Toast.makeText(this, "请输入里程!", Toast.LENGTH_SHORT).show();
				return;
			}

			// Input longer than 5 characters is refused before parsing, e.g. "12.345" has 6 and
			// fails here.
			if (mile.length() > 5) {
				Toast.makeText(this, "请输入正确的公里数，小数和整数均不能超过2位数!", Toast.LENGTH_SHORT).show();
				return;
			}

			Double distance = -1d;
			try {
				distance = Double.valueOf(mile);
			} catch (NumberFormatException e) {
				Toast.makeText(this, "请填写正确的行驶里程（0-100万公里）", Toast.LENGTH_SHORT).show();
				return;
			}
			// The accepted range matches the toast's 0-100万 km, so "8.5" passes and "150" fails.
			if (distance < 0 || distance > 100) {
				Toast.makeText(this, "请填写正确的行驶里程（0-100万公里）", Toast.LENGTH_SHORT).show();
				return;
			}
			if (TextUtils.isEmpty(cityText.getText().toString())) {
				Toast.makeText(this, "请选择城市!", Toast.LENGTH_SHORT).show();
				return;
			}

			String rmb = et_rmb.getText().toString();
			if (TextUtils.isEmpty(rmb)) {
				Toast.makeText(this, "请填写价格!", Toast.LENGTH_SHORT).show();
				return;
			}
			try {
				// The price must parse and be above zero, so "0" and "abc" are both refused.
				if (Double.parseDouble(rmb) <= 0) {
					Toast.makeText(this, "请确定填写价格!", Toast.LENGTH_SHORT).show();
					return;
				}
			} catch (NumberFormatException e) {
				Toast.makeText(this, "请确定填写价格!", Toast.LENGTH_SHORT).show();
				return;
			}
			if (TextUtils.isEmpty(car_color.getText().toString())) {
				Toast.makeText(this, "请选择车辆颜色!", Toast.LENGTH_SHORT).show();
				return;
			}
			if (TextUtils.isEmpty(baoxian_text.getText().toString())) {
				Toast.makeText(this, "请选择保险到期时间!", Toast.LENGTH_SHORT).show();
				return;
			}
			if (TextUtils.isEmpty(ed_nianjian.getText().toString())) {
				Toast.makeText(this, "请选择年检过期时间!", Toast.LENGTH_SHORT).show();
				return;
			}
			if (TextUtils.isEmpty(ed_guohu.getText().toString())) {
				Toast.makeText(this, "请输入过户次数!", Toast.LENGTH_SHORT).show();
				return;
			}

			// Round-trips the mileage through Double, so "8" becomes "8.0" for the step record and
			// AssessmentData, while the request below sends the raw text.
			mile = distance + "";

			// The same singleton that onCreate stored in mAssessData.
			AssessmentData data = AssessmentData.getInstance();
			data.setMessage(mMessage);
			if (mFirstPath != null)
				data.setFirstPath(mFirstPath);

			if (mSecondPath != null)
				data.setSecondPath(mSecondPath);

			if (mThirdPath != null)
				data.setThirdPath(mThirdPath);
			// getPhotoPath counts only slots that already hold an uploaded URL, so photos still
			// uploading do not meet this check.
			if (getPhotoPath() == null || getPhotoPath().length() < 1) {
				Toast.makeText(this, "请至少选择一张图片", Toast.LENGTH_SHORT).show();
				return;
			}
			if (mMessage != null) {
				data.setMessage(mMessage);
			}
			StringBuilder sb = new StringBuilder();
			// The record reads modelName followed by detailName, then year, mileage and city,
			// separated by ";".
			sb.append(mModelName).append(mModelDetailName).append(";").append(mYear).append(";").append(mile).append(";")
					.append(cityText.getText().toString());

			StepRecord.recordStep(getApplicationContext(), "Cc1_sell", sb.toString());

			data.setIntent("sell");
			data.setBrandName(mBrandName);
			data.setBrandSlug(mBrandSlug);
			data.setMile(mile);
			data.setModelDetailName(mModelDetailName);
			data.setModelDetailSlug(mModelDetailSlug);
			data.setModelName(mModelName);
			data.setModelSlug(mModelSlug);
			data.setModelThumbnail(mModelThumbnail);
			data.setMonth(mMonth);
			data.setYear(mYear);
			data.setCity(cityText.getText().toString());
			data.setCar_id("");

			// The photo list goes as a JSON array of uploaded URLs, and front, back and interior
			// come from the AssessmentData paths.
			DhNet net = new DhNet("https://api7.carmarket.example/mobile/dealer/add-own-car/");
			net.addParam("brand", mBrandSlug);
			net.addParam("model", mModelSlug);
			net.addParam("model_detail", mModelDetailSlug);
			net.addParam("year", mYear);
			net.addParam("month", mMonth);
			net.addParam("city", cityText.getText().toString());
			net.addParam("price", et_rmb.getText().toString());
			net.addParam("mile", mDistanceEdit.getText().toString());
			net.addParam("note", msgText.getText().toString());
			net.addParam("front", data.getFirstPath());
			net.addParam("back", data.getSecondPath());
			net.addParam("interior", data.getThirdPath());
			net.addParam("color", car_color.getText());
			net.addParam("images", getPhotoPath());

			// Zero-pads day and month to two digits, e.g. "3" becomes "03" and "11" stays "11";
			// both must be numeric or parseInt throws.
			int day = Integer.parseInt(mday);
			int month = Integer.parseInt(mMonth);
			if (day >= 10) {
				tian = mday;
			} else {
				tian = "0" + mday;
			}

			if (month >= 10) {
				yue = mMonth;
			} else {
				yue = "0" + mMonth;
			}
			System.out.println("tianshu" + tian + "yue" + yue);
			// These tags hold the year-month-day text set by the date dialog, and that dialog sets
			// them only when a month was chosen.
			net.addParam("mandatory_insurance", baoxian_text.getTag().toString());
			net.addParam("examine_insurance", ed_nianjian.getTag().toString());
			net.addParam("transfer_owner", ed_guohu.getText().toString());

			net.doPost(new NetTask(self) {
				@Override
				public void doInUI(Response response, Integer transfer) {
					// Only a successful response finishes with RESULT_OK; otherwise the form stays
					// open.
					if (response.isSuccess()) {
						Intent intent = getIntent();
						setResult(RESULT_OK, intent);
						showToast("发布成功");
						finish();
					}
				}
			});
			break;

		case R.id.imgView_close_layout:
			if (mPopupWindow.isShowing()) {
				mPopupWindow.dismiss();
			}
			break;
		case R.id.layout_get_pic:
			mPopupWindow.dismiss();
			// The limit is 9 minus the photos that already have a URL or are still "uploading",
			// so the picker offers no more than the free slots.
			maxUpdatePhotos = 9 - getPhotoPath().length();
			// Walks each slot's LinearLayout, FrameLayout and ImageView to read the tag.
			for (int i = 0; i < photoV.getChildCount(); i++) {
				if ("uploading".equals(((FrameLayout) ((LinearLayout) photoV.getChildAt(i)).getChildAt(0)).getChildAt(0).getTag())) {
					maxUpdatePhotos--;
				}
			}
			// mPhotoPath is reset here too, though a gallery result builds its own copy paths.
			mPhotoPath = new File(dir, System.currentTimeMillis() + ".jpg").getAbsolutePath();
			Intent selectIntent = new Intent(self, PhotoSelectorActivity.class);
			selectIntent.putExtra("key_max", maxUpdatePhotos);
			selectIntent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
			startActivityForResult(selectIntent, Constant.PICK_PHOTO);
			break;
		case R.id.layout_take_pic:
			mPopupWindow.dismiss();
			// The same mPhotoPath is cropped on REQUEST_IMG_TAKE and bound on REQUEST_CROP, so it
			// must not change between the camera and crop results.
			mPhotoPath = new File(dir, System.currentTimeMillis() + ".jpg").getAbsolutePath();
			PhotoUtil.getPhotoFromCamera(this, REQUEST_IMG_TAKE, mPhotoPath);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Results other than RESULT_OK are ignored entirely, picker results included.
		if (resultCode == RESULT_OK)
			switch (requestCode) {
			case REQUEST_MSG:
				String msg = data.getStringExtra("msg");
				msgText.setText(msg);
				mMessage = msg;
				break;
			case REQUEST_CAR_TYPE:
				// Type 0 tells onCarTypeSelect to clear the year bounds first.
				onCarTypeSelect(data.getExtras(), 0);
				break;
			case REQUEST_CITY: {
				String city = data.getExtras().getString("city");
				// A result without a city keeps the text shown before.
				if (city != null)
					cityText.setText(city);
			}
				break;
			case REQUEST_IMG_TAKE:
				// The crop result comes back under REQUEST_CROP.
				PhotoUtil.onPhotoFromCamera(this, REQUEST_CROP, mPhotoPath, 3, 2, 2000);
				break;
			case REQUEST_CROP:
				// A camera shot is a batch of one, bound into the slot tapped last.
				uploadPhotoCount = 1;
				bindBitmap(index, mPhotoPath);
				break;
			case REQUEST_LOGIN:// 登陆后页面
				// Reloads user data, then opens the contact screen with AssessmentData fields; its
				// RESULT_OK comes back under RESULT_CONTACT and finishes this activity.
				UserManager mUserManager = new UserManager();
				mUserManager.LoadUserInfo();
				Intent it = new Intent(this, WriteContactActivity.class);
				it.putExtra("pricetype", mAssessData.getPricetype());
				it.putExtra("dealers", mAssessData.getDealers());
				it.putExtra("new_model", mAssessData.getNew_model());
				it.putExtra("new_model_detail", mAssessData.getNew_model_detail());
				it.putExtra("new_brand", mAssessData.getNew_brand());

				startActivityForResult(it, RESULT_CONTACT);

				break;
			case RESULT_CONTACT:
				Intent currentIntent = getIntent();
				setResult(RESULT_OK, currentIntent);
				finish();
				break;
			case Ass:
				this.finish();
				break;
			case Constant.PICK_PHOTO:
				showProgressDialog("图片上传中...");
				if (data == null || data.getExtras() == null) {
					break;
				}
				List<PhotoModel> photos = (List<PhotoModel>) data.getExtras().getSerializable("photos");
				// uploadPhotoCount is set to the batch size before any upload starts, so the first
				// responses cannot close the dialog too early.
				if (photos != null && !photos.isEmpty()) {
					uploadPhotoCount = photos.size();
					for (int i = 0; i < photos.size(); i++) {
						// Each selected photo is copied as a square image into the cache dir, and
						// that copy is uploaded. The picked original is never uploaded. The index keeps
						// copies made in the same millisecond apart.
						String newPhotoPath = new File(dir, System.currentTimeMillis() + "_" + i + ".jpg").getAbsolutePath();

						Bitmap btp = net.duohuo.dhroid.util.PhotoUtil.getLocalImage(new File(photos.get(i).getOriginalPath()));
						net.duohuo.dhroid.util.PhotoUtil.saveLocalImageSquare(btp, new File(newPhotoPath));

						// Photos bound earlier in this loop are already tagged "uploading", so
						// each copy lands in the next free slot.
						bindMoreBitMap(newPhotoPath);
					}
				} else {

					showToast("没有选择图片!");
					hidenProgressDialog();
				}

				break;
			}

	}

	public void onCarTypeSelect(Bundle bundle, int type) {
		// Type 0 clears the year bounds, though both are read again from the bundle below and stay
		// null when absent.
		if (type == 0) {
			maxyear = null;
			minyear = null;

		}

		mBrandSlug = bundle.getString("brandSlug");
		mBrandName = bundle.getString("brandName");
		mModelSlug = bundle.getString("modelSlug");
		mModelName = bundle.getString("modelName");
		mModelDetailName = bundle.getString("modelDetailName");
		mModelDetailSlug = bundle.getString("modelDetailSlug");
		mModelThumbnail = bundle.getString("modelThumbnail");
		// Without a detail name only the model is shown; otherwise the model and the detail,
		// joined by a space.
		if (mModelDetailName == null) {
			carTypeText.setText(mModelName);
		} else {
			carTypeText.setText(mModelName + " " + mModelDetailName);
		}
		// A new car type clears the 上牌时间 text, so that date has to be picked again within the new
		// year bounds.
		dateLicenseText.setText("");
		maxyear = bundle.getString("maxyear");
		minyear = bundle.getString("minyear");

	}

	public void setTime(String title) {
		// A new dialog is built on each call; its callback reads dialog_type, not title, when a
		// date is chosen.
		dateDialog = new DatePickerDialog(self, title);
		dateDialog.setName(title);
		dateDialog.setMinMonth(1);
		dateDialog.setMaxMonth(12);
		dateDialog.setDialogCallBack(new DatePickerDialog.OnDialogCallBack() {

			@Override
			public void onSelectResult(String year, String month, String day) {
				// For 上牌时间 the values go into fields for the submit; the day is kept only when
				// non-empty, since this dialog hides the day picker.
				if ("上牌时间".equals(dialog_type)) {
					mYear = year;
					mMonth = month;
					if (!TextUtils.isEmpty(day)) {
						mday = day;
					}
					if (TextUtils.isEmpty(month)) {
						dateLicenseText.setText(year + "年");
					} else {
						dateLicenseText.setText(year + "年" + month + "月");
					}
				} else if ("保险到期".equals(dialog_type)) {
					// Without a month only the year text is set and the tag is left as it was.
					if (TextUtils.isEmpty(month)) {
						baoxian_text.setText(year + "年");

					} else {
						baoxian_text.setText(year + "年" + month + "月" + day + "日");
						// The submit sends this tag; the text is for display only.
						baoxian_text.setTag(year + "-" + month + "-" + day);
					}

				} else if ("年检过期".equals(dialog_type)) {
					if (TextUtils.isEmpty(month)) {
						ed_nianjian.setText(year + "年");
					} else {
						ed_nianjian.setText(year + "年" + month + "月" + day + "日");
						ed_nianjian.setTag(year + "-" + month + "-" + day);
					}

				}

			}
		});
		// Bounds are set after the callback; for 上牌时间 they come from the chosen car type.
		if ("上牌时间".equals(dialog_type)) {
			dateDialog.setMonthPickerVisibility(View.VISIBLE);
			dateDialog.setDayPickerVisibility(View.GONE);
			if (minyear != null)
				dateDialog.setMinYear(Integer.parseInt(minyear));
			if (maxyear != null)
				dateDialog.setMaxYear(Integer.parseInt(maxyear));
			// With no maxyear a toast is shown and the dialog is never opened.
			if (maxyear == null) {
				Toast.makeText(this, "没有可选的上牌时间!", Toast.LENGTH_SHORT).show();
				return;
			}
		} else if ("保险到期".equals(dialog_type)) {
			dateDialog.setMonthPickerVisibility(View.VISIBLE);
			dateDialog.setDayPickerVisibility(View.VISIBLE);
			// The two other date dialogs span 2000 to six years past the current year, e.g.
			// current year Y allows 2000 to Y+6.
			dateDialog.setMinYear(2000);
			dateDialog.setMaxYear(Calendar.getInstance().get(Calendar.YEAR) + 6);

		} else if ("年检过期".equals(dialog_type)) {
			dateDialog.setMonthPickerVisibility(View.VISIBLE);
			dateDialog.setDayPickerVisibility(View.VISIBLE);
			dateDialog.setMinYear(2000);
			dateDialog.setMaxYear(Calendar.getInstance().get(Calendar.YEAR) + 6);

		}

		dateDialog.show();

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// While the photo popup shows, Back only dismisses it; super is not called, so the
		// activity stays open.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (mPopupWindow != null && mPopupWindow.isShowing()) {
				mPopupWindow.dismiss();
				return false;
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Shows the upload-failure toast that uploadImg posts; created with the activity, it handles
	 * messages on the main thread.
	 */
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			switch (msg.what) {
			case Const.UPLOAD_SUCCESS:
				Toast.makeText(self, "图片上成功", Toast.LENGTH_SHORT).show();
				break;
			case Const.UPLOAD_FAIL:
				Toast.makeText(self, "图片上传失败", Toast.LENGTH_SHORT).show();
				break;
			}
		}

	};

	private void bindMoreBitMap(String newPhotoPath) {
		// Binds to the first slot whose tag is null or empty and stops there; with no free slot
		// the photo is neither shown nor uploaded.
		for (int i = 0; i < photoV.getChildCount(); i++) {
			final int child_index = i;
			LinearLayout linearChild = (LinearLayout) photoV.getChildAt(i);
			final FrameLayout child = (FrameLayout) linearChild.getChildAt(0);
			final ImageView imageView = (ImageView) child.getChildAt(0);
			if (imageView.getTag() == null || TextUtils.isEmpty(imageView.getTag().toString())) {
				bindBitmap(child_index, newPhotoPath);
				break;
			}
		}
	}

	private void initPhotoView() {
		// Each slot is a LinearLayout wrapping a FrameLayout whose child 0 is the image and child
		// 1 the delete icon; every slot method relies on this shape.
		for (int i = 0; i < photoV.getChildCount(); i++) {
			final int child_index = i;
			LinearLayout linearChild = (LinearLayout) photoV.getChildAt(i);
			final FrameLayout child = (FrameLayout) linearChild.getChildAt(0);
			final ImageView imageView = (ImageView) child.getChildAt(0);
			imageView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {
					// Records the tapped slot in index and opens the photo popup at the bottom.
					index = child_index;
					mPopupWindow.showAtLocation(child, Gravity.BOTTOM, 0, 0);
				}
			});

			final ImageView deleteI = (ImageView) child.getChildAt(1);
			deleteI.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {
					index = child_index;
					// Resets the slot to the add icon and empties its tag, which frees it for
					// bindMoreBitMap and drops it from getPhotoPath.
					imageView.setImageResource(R.drawable.photo_add);
					imageView.setScaleType(ImageView.ScaleType.CENTER);
					deleteI.setVisibility(View.GONE);
					imageView.setTag("");
				}
			});

		}
	}

	private JSONArray getPhotoPath() {
		// Rebuilt from the slot tags on every call, in slot order, e.g. tags url1, "uploading",
		// "", url2 give the array [url1, url2].
		JSONArray jsa = new JSONArray();
		for (int i = 0; i < photoV.getChildCount(); i++) {
			LinearLayout linearChild = (LinearLayout) photoV.getChildAt(i);
			FrameLayout child = (FrameLayout) linearChild.getChildAt(0);
			ImageView imageView = (ImageView) child.getChildAt(0);
			if (imageView.getTag() != null && !TextUtils.isEmpty(imageView.getTag().toString()) && !imageView.getTag().equals("uploading")) {
				jsa.put(imageView.getTag());
			}
		}
		return jsa;
	}

	private void setPhotoPath(int index, String path) {
		// Only the tag changes; bindBitmap has already shown the bitmap.
		LinearLayout linearChild = (LinearLayout) photoV.getChildAt(index);
		FrameLayout child = (FrameLayout) linearChild.getChildAt(0);
		ImageView imageView = (ImageView) child.getChildAt(0);
		imageView.setTag(path);
	}

	private void bindBitmap(final int index, String newPhotoPath) {
		// Shows the local file at once and tags the slot "uploading" before the upload starts, so
		// getPhotoPath and bindMoreBitMap treat the slot as taken.
		Bitmap bitmap = PhotoUtil.getLocalImage(new File(newPhotoPath));
		LinearLayout linearChild = (LinearLayout) photoV.getChildAt(index);
		final FrameLayout view = (FrameLayout) linearChild.getChildAt(0);
		ImageView imageView = (ImageView) view.getChildAt(0);
		imageView.setImageBitmap(bitmap);
		imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		ImageView deleteI = (ImageView) view.getChildAt(1);
		imageView.setTag("uploading");
		deleteI.setVisibility(View.VISIBLE);
		uploadImg(newPhotoPath, index);
	}

	private void uploadImg(String path, final int index) {
		DhNet net = new DhNet("https://api7.carmarket.example/mobile/sell-car/img/upload/");
		// Sends the file as the form field "image"; each photo gets its own callback, which looks
		// the slot up again by index when the response arrives.
		net.upload(new FileInfo("image", new File(path)), new NetTask(self) {

			@Override
			public void doInUI(Response response, Integer transfer) {
				FrameLayout slot = (FrameLayout) ((LinearLayout) photoV.getChildAt(index)).getChildAt(0);
				// A slot deleted while its photo was uploading stays empty.
				boolean kept = "uploading".equals(slot.getChildAt(0).getTag());
				if (response.isSuccess()) {
					uploadedCount++;
					// The url field of the response JSON becomes the slot's tag.
					String photoUrl = JSONUtil.getString(response.jSON(), "url");
					if (kept) {
						setPhotoPath(index, photoUrl);
					}
				} else {
					// A failed photo leaves its slot and its batch, so the batch still ends.
					uploadPhotoCount--;
					if (kept) {
						// Clicking the delete icon resets the slot exactly as a user delete does.
						slot.getChildAt(1).performClick();
					}
					mHandler.sendEmptyMessage(Const.UPLOAD_FAIL);
				}
				// The progress dialog closes once the success count reaches uploadPhotoCount.
				if (uploadPhotoCount == uploadedCount) {
					hidenProgressDialog();
					// E.g. 3 picked and 1 fails: uploadPhotoCount drops to 2, and the dialog
					// closes after the second success; if all 3 fail it reaches 0 == 0 and closes
					// with no success toast.
					if (uploadedCount > 0) {
						showToast("上传成功");
					}
					// The next batch sets uploadPhotoCount afresh, so only this counter needs
					// resetting.
					uploadedCount = 0;
				}
			}

			@Override
			public void onErray(Response response) {
				// An upload that got no answer has failed too.
				doInUI(response, 0);
			}
		});

	}

}

/*
 * Traffic-violation lookup. It collects a city, a province abbreviation, a plate number and an
 * engine number, posts them to a remote query service, and opens LicenceResultActivity with the
 * response when violations are reported. City and province come back from CityActivity through
 * startActivityForResult. The plate and engine fields follow the edit boxes through text and focus
 * listeners. onCreate runs initView and setListeners before reading extras, because both touch the
 * views. A launch with city, plateNumber and engineNumber extras fills the form and queries
 * immediately.
 */
package com.dalritor.dealer.activity.tool;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalritor.dealer.R;
import com.dalritor.dealer.activity.DealerBaseActivity;
import com.dalritor.dealer.activity.main.CityActivity;
import com.dalritor.dealer.bean.LicenceQueryHistoryData;
import com.dalritor.dealer.bean.LicenceRecordData;
import com.dalritor.dealer.util.CityUtil;
import com.dalritor.dealer.util.StepRecord;
import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.Dao;

import java.util.List;

import net.duohuo.dhroid.net.DhNet;
import net.duohuo.dhroid.net.NetTask;
import net.duohuo.dhroid.net.Response;

import org.json.JSONObject;

public class LicenceActivity extends DealerBaseActivity {

	private Button backImg;
	private LicenceActivity mySelf = this;
	/**
	 * Request code passed to CityActivity. onActivityResult switches on the result code only, not
	 * on this value.
	 */
	private static final int REQUEST_CITY = 0;
	private TextView cityChoice;
	private EditText platNumView;
	private EditText engiNumView;
	private Button submit;
	private TextView provForShort;
	private RelativeLayout city_layout;
	/**
	 * Defaults shown and sent until the user picks another city.
	 */
	private String city = "南京";
	private String plateNumber = null;
	private String engineNumber = null;
	private String provNameForShort = "苏";
	private List<LicenceQueryHistoryData> queryList = null;
	private Dao<LicenceQueryHistoryData, String> queryDao = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_licence);
		setTitle("违章查询");
		initView();
		setListeners();

		Bundle b = getIntent().getExtras();
		if (b != null && b.containsKey("city") && b.containsKey("plateNumber")
				&& b.containsKey("engineNumber")) {
			// The form is filled before the query because getLicenceInfo reads the abbreviation
			// from the provForShort label, not from provNameForShort.
			provNameForShort = b.getString("prov_short");
			city = b.getString("city");
			cityChoice.setText(city);
			provForShort.setText(provNameForShort);
			platNumView.setText(b.getString("plateNumber").toUpperCase());
			engiNumView.setText(b.getString("engineNumber").toUpperCase());
			getLicenceInfo(b.getString("city"), b.getString("plateNumber"),
					b.getString("engineNumber"));
		}
	}

	@Override
	public void initView() {
		cityChoice = (TextView) findViewById(R.id.choose_city);
		cityChoice.setText(city);
		provForShort = (TextView) findViewById(R.id.prov_for_short);
		platNumView = (EditText) findViewById(R.id.edit_plat);
		engiNumView = (EditText) findViewById(R.id.edit_engine);
		submit = (Button) findViewById(R.id.button_submit);
		city_layout = (RelativeLayout) findViewById(R.id.city_layout);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only RESULT_OK updates the form. Any other result, such as leaving CityActivity with
		// back, keeps the current city and abbreviation.
		switch (resultCode) {
		case RESULT_OK:
			city = data.getExtras().getString("city");
			cityChoice.setText(city);
			String prov = data.getExtras().getString("prov");
			// Finds the abbreviation by position: the full province name's index minus one is used
			// as the index into the short-name list. For example, a name at index 5 selects
			// abbreviation 4.
			provNameForShort = CityUtil.getProvForShort().get(
					CityUtil.getProvNamesFull().indexOf(prov) - 1);
			provForShort.setText(provNameForShort);
			break;
		}
	}

	private void setListeners() {
		city_layout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(LicenceActivity.this, CityActivity.class);
				startActivityForResult(intent, REQUEST_CITY);
			}
		});

		platNumView.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// The field holds the uppercased plate while the box keeps whatever was typed,
				// until focus changes or submit runs.
				plateNumber = platNumView.getText().toString().toUpperCase();
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		platNumView.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// Runs on both focus gain and focus loss. The setText fires the text watcher
				// again, which recomputes the same uppercased value.
				plateNumber = platNumView.getText().toString().toUpperCase();
				platNumView.setText(plateNumber);
			}
		});

		engiNumView.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				engineNumber = engiNumView.getText().toString();
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		engiNumView.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// Unlike the plate, the engine text is written back unchanged here. Uppercasing
				// happens on submit and inside getLicenceInfo.
				engineNumber = engiNumView.getText().toString();
				engiNumView.setText(engineNumber);

			}
		});

		submit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				if (platNumView.getText().toString().trim().equals("")) {
					showToast("请输入车牌号");
				} else if (engiNumView.getText().toString().trim().equals("")) {
					showToast("请输入发动机号");
				} else {
					// Uppercases both values and writes them back before the query, so the boxes
					// show exactly what is sent and logged.
					plateNumber = platNumView.getText().toString()
							.toUpperCase();
					platNumView.setText(plateNumber);
					engineNumber = engiNumView.getText().toString()
							.toUpperCase();
					engiNumView.setText(engineNumber);

					getLicenceInfo(city, plateNumber, engineNumber);

					String params = "城市:" + city + ";车牌号:"
							+ platNumView.getText().toString() + ";发动机号:"
							+ engiNumView.getText().toString();
					StepRecord.recordStep(self, "车辆违章查询", params);
				}
			}
		});
	}

	/**
	 * The plate parameter is the abbreviation label plus the uppercased plate. For example, "苏"
	 * and "a12345" give "苏A12345".
	 */
	private void getLicenceInfo(String city, String licencePlate,
			String engineNumber) {
		DhNet net = new DhNet("https://api7.cartool.example/mobile/violation-query/");
		net.addParam("cityname", city);
		net.addParam("license_plate_num", provForShort.getText()
				+ licencePlate.toUpperCase());
		net.addParam("engine_no", engineNumber.toUpperCase());
		net.doPostInDialog(new NetTask(self) {
			@Override
			public void doInUI(Response response, Integer transfer) {
				if (response.isSuccess()) {

					JSONObject json = response.jSON();
					try {
						// A count of zero or less shows a toast and stops here. If "count" is
						// missing or not an int, the exception is swallowed and the result screen
						// still opens.
						int num = json.getInt("count");
						if (num <= 0) {
							showToast("恭喜，您没有任何违章记录");
							return;
						}
					} catch (Exception e) {
					}

					// Shows the plate with the province abbreviation the query used.
					LicenceRecordData recordData = new LicenceRecordData(
							provForShort.getText() + plateNumber, json);
					// The whole response JSON goes to the result screen inside LicenceRecordData,
					// passed as a Serializable under the key "LicenceRecordData".
					Intent intent = new Intent();
					intent.setClass(LicenceActivity.this,
							LicenceResultActivity.class);
					Bundle extras = new Bundle();
					extras.putSerializable("LicenceRecordData", recordData);
					intent.putExtras(extras);
					startActivity(intent);
				} else {
					// On failure, the server message is shown and no screen is opened.
					showToast(response.msg);

				}
			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Releases the OrmLite helper through OpenHelperManager, which keeps a use count for the
		// shared database helper.
		OpenHelperManager.releaseHelper();
	}

}

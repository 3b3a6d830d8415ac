/*
 * Looks up insurance claim records for a vehicle by VIN and engine number, shows the returned
 * records in two lists, and lets the user open any row in a detail screen. initView wires the two
 * tab headers, the text watchers, the submit button and the row clicks. The text watchers keep the
 * vin and engine fields in step with the edit boxes, and getInsuranceInfo reads those fields when
 * it builds the POST. The index field decides both which tab label is highlighted and which list
 * is visible, so setTab and selectedLayout are called together after it changes. If the launching
 * intent carries non-empty vin and engine extras, the search form is hidden and the query starts
 * at once.
 */
package com.dalritor.dealer.activity.tool;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dalritor.dealer.R;
import com.dalritor.dealer.activity.DealerBaseActivity;
import com.dalritor.dealer.adapter.InsuranceAdapter;
import com.dalritor.dealer.adapter.RiskCovrAdapter;
import com.dalritor.dealer.util.StepRecord;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import net.duohuo.dhroid.net.DhNet;
import net.duohuo.dhroid.net.NetTask;
import net.duohuo.dhroid.net.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InsuranceActivity extends DealerBaseActivity {

	private InsuranceActivity mySelf = this;
	private ListView recordView;
	private ListView riskCoverView;
	private LinearLayout insur_layout;
	private LinearLayout risk_layout;
	private TextView tab_txt1;
	private TextView tab_txt2;
	private LinearLayout search_layout;
	private EditText vinView;
	private EditText engineView;
	private Button submit2;
	private String licenceNo = "";
	private String vin = "";
	private String engine = "";
	private String vinLastSix = "";
	/**
	 * Tab selector: 1 means the claim-record list; any other value means the risk-cover list. It
	 * starts at 1, so the record tab shows first.
	 */
	private int index = 1;
	/**
	 * Both lists are rebuilt on every successful response and stay null until then. The row-click
	 * handlers index into them by position.
	 */
	private List<Map<String, String>> recordList;
	private List<Map<String, String>> riskCoverList;
	private InsuranceAdapter insurAdapter;
	private RiskCovrAdapter riskAdapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_insurance);
	}

	@Override
	public void initView() {
		setTitle("出险记录查询");
		insur_layout = (LinearLayout) findViewById(R.id.insur_layout);
		risk_layout = (LinearLayout) findViewById(R.id.risk_layout);
		tab_txt1 = (TextView) findViewById(R.id.tab_txt1);
		tab_txt2 = (TextView) findViewById(R.id.tab_txt2);
		search_layout = (LinearLayout) findViewById(R.id.search_layout);
		vinView = (EditText) findViewById(R.id.vin);
		engineView = (EditText) findViewById(R.id.edit_engine);
		recordView = (ListView) findViewById(R.id.insurance_record);
		riskCoverView = (ListView) findViewById(R.id.risk_cover);
		submit2 = (Button) findViewById(R.id.submit_2);

		insur_layout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// A tab switch only flips visibility and refreshes the adapter. It does not query
				// again, because both lists come from the same response.
				index = 1;
				setTab(index);
				selectedLayout();
				if (insurAdapter != null) {
					insurAdapter.notifyDataSetChanged();
				}
			}
		});

		risk_layout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				index = 2;
				setTab(index);
				selectedLayout();
				if (riskAdapter != null) {
					riskAdapter.notifyDataSetChanged();
				}
			}
		});

		// Applies the starting tab before any data exists, so the correct list is visible while
		// the query is still running.
		setTab(index);
		addTextListeners();
		setButtonListener();
		setItemListeners();
		selectedLayout();

		// Both extras must end up non-empty to skip the form. For example, vin "ABC123" with no
		// engine extra leaves engine as "", so the form stays visible and no query runs.
		Bundle b = getIntent().getExtras();
		if (b != null) {
			if (b.containsKey("vin")) {
				vin = b.getString("vin");
			}
			if (b.containsKey("engine")) {
				engine = b.getString("engine");
			}
			if (!vin.equals("") && !engine.equals("")) {
				search_layout.setVisibility(View.GONE);
				getInsuranceInfo();
			}
		}

		// The adapters are created after the query may have started. The response arrives later
		// through the NetTask callback, which calls setData on them.
		insurAdapter = new InsuranceAdapter(self);
		recordView.setAdapter(insurAdapter);
		riskAdapter = new RiskCovrAdapter(self);
		riskCoverView.setAdapter(riskAdapter);
	}

	/**
	 * Treats child 0 of each tab layout as its label. The chosen tab turns red and the other turns
	 * black.
	 */
	public void setTab(int index) {
		TextView insurT = (TextView) insur_layout.getChildAt(0);
		TextView riskT = (TextView) risk_layout.getChildAt(0);
		if (index == 1) {
			insurT.setTextColor(getResources()
					.getColor(R.color.text_red));
			riskT.setTextColor(getResources().getColor(
					R.color.text_black));
		} else {
			riskT.setTextColor(getResources()
					.getColor(R.color.text_red));
			insurT.setTextColor(getResources().getColor(
					R.color.text_black));
		}
	}

	/**
	 * Reads the index field rather than a parameter, so index must be updated before this is
	 * called.
	 */
	public void selectedLayout() {
		if (index == 1) {
			recordView.setVisibility(View.VISIBLE);
			riskCoverView.setVisibility(View.GONE);
		} else {
			recordView.setVisibility(View.GONE);
			riskCoverView.setVisibility(View.VISIBLE);
		}
	}

	private void setItemListeners() {
		recordView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Passes the clicked row's map as a Serializable under "record", which
				// InsuranceRecordDetailActivity reads back. The rows are HashMaps built in
				// getInsuranceInfo.
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				bundle.putSerializable("record",
						(Serializable) recordList.get(position));
				intent.putExtras(bundle);
				intent.setClass(InsuranceActivity.this,
						InsuranceRecordDetailActivity.class);
				InsuranceActivity.this.startActivity(intent);
			}
		});

		riskCoverView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Same hand-off for risk-cover rows, but the target is RisksCoverDetailActivity.
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				bundle.putSerializable("record",
						(Serializable) riskCoverList.get(position));
				intent.putExtras(bundle);
				intent.setClass(InsuranceActivity.this,
						RisksCoverDetailActivity.class);
				InsuranceActivity.this.startActivity(intent);
			}
		});
	}

	private void setButtonListener() {
		submit2.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The checks use the trimmed box text. The query itself uses the vin and engine
				// fields, which hold the untrimmed text captured by the watchers.
				if (vinView.getText().toString().trim().equals("")) {
					showToast("请输入车架号");
				} else if (engineView.getText().toString().trim().equals("")) {
					showToast("请输入发动机号");
				} else {
					// Hides the soft keyboard so it does not cover the progress dialog or the
					// results.
					InputMethodManager imm = (InputMethodManager) InsuranceActivity.this
							.getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
					getInsuranceInfo();
					String params = "车架号:" + vinView.getText().toString() + ";发动机号:"
							+ engineView.getText().toString();
					StepRecord.recordStep(self, "出险记录查询", params);
				}
			}
		});

	}

	private void getInsuranceInfo() {
		// Sends a fixed query type plus the whole vin and engine strings, uppercased.
		// doPostInDialog shows a dialog while the request runs and calls doInUI with the result.
		DhNet net = new DhNet("https://api7.cartool.example/mobile/insurance-query/");
		net.addParam("query_type", "by_VIN_engineno");
		net.addParam("VIN_last_six", vin.toUpperCase());
		net.addParam("engine_last_six_no", engine.toUpperCase());

		net.doPostInDialog(new NetTask(self) {
			@Override
			public void doInUI(Response response, Integer transfer) {
				// Fresh lists replace the old ones on every success, so results from an earlier
				// search never mix with new ones.
				if (response.isSuccess()) {
					recordList = new ArrayList<Map<String, String>>();
					riskCoverList = new ArrayList<Map<String, String>>();
					try {
						JSONArray jsonArray = response.jSON().getJSONArray(
								"records");
						for (int i = 0; i < jsonArray.length(); i++) {
							JSONObject jsonRecord = jsonArray
									.getJSONObject(i);
							Map<String, String> recordMap = new HashMap<String, String>();
							// Copies every key of the record into a flat string map. Nested values
							// become their string form through getString.
							Iterator<String> it = jsonRecord.keys();
							while (it.hasNext()) {
								String key = it.next();
								recordMap.put(key, jsonRecord.getString(key));
							}
							// A record counts as a claim only when ClaimQueryNo is present and
							// non-empty. For example, {"ClaimQueryNo":""} or a record without that
							// key goes to the risk-cover list.
							if (recordMap.containsKey("ClaimQueryNo")
									&& recordMap.get("ClaimQueryNo").length() > 0) {//出险赔付
								recordList.add(recordMap);
							} else {//风险保障
								riskCoverList.add(recordMap);
							}
						}
						// If parsing throws part-way through, these calls are skipped and the
						// adapters keep the data they had before.
						insurAdapter.setData(recordList);
						riskAdapter.setData(riskCoverList);

					} catch (JSONException e) {
						e.printStackTrace();
					}

				} else {
					// On failure, the server's message is shown and both lists and adapters stay
					// as they were.
					showToast(response.msg);
				}
			}
		});

	}

	private void addTextListeners() {

		vinView.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// vin is updated in onTextChanged while engine is updated in afterTextChanged.
				// Either way, each field holds the box's full current text after every edit.
				vin = s.toString();
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable arg0) {
			}
		});

		engineView.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				engine = s.toString();

			}
		});
	}
}

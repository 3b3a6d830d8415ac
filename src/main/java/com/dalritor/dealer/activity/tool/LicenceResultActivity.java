/*
 * Shows a violation result screen from the LicenceRecordData passed in the starting Intent, as a
 * summary header above a ListView of individual records. onCreate unpacks the data and writes the
 * plate, count, points and money into the header. It then hands the record list to RecordAdapter,
 * which inflates one row per map and binds its string fields. Each row reuses its inflated view
 * through a ViewHolder kept in the view's tag.
 */
package com.dalritor.dealer.activity.tool;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dalritor.dealer.R;
import com.dalritor.dealer.activity.DealerBaseActivity;
import com.dalritor.dealer.bean.LicenceRecordData;

import java.util.List;
import java.util.Map;

public class LicenceResultActivity extends DealerBaseActivity {

	private LicenceResultActivity mySelf = this;
	private RecordAdapter adapter;
	private Button backImg;
	private TextView plateView, countView, fenView, moneyT;
	private ListView recordListView;
	private LicenceRecordData recordData;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, because Android rejects window feature requests once
		// content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_licence_result);
		setTitle("违章详情");

		Intent intent = getIntent();
		// The Intent must carry a LicenceRecordData under the key LicenceRecordData, since every
		// later step in this method reads from it.
		recordData = (LicenceRecordData) intent.getExtras().getSerializable("LicenceRecordData");

		plateView = (TextView) findViewById(R.id.plate_number);
		countView = (TextView) findViewById(R.id.record_count);
		fenView = (TextView) findViewById(R.id.fen_view);
		moneyT = (TextView) findViewById(R.id.money);

		plateView.setText(recordData.getPlateNumber());
		// Each header value gets its unit suffix appended; for example, a count of 3 shows as 3次
		// and 6 points as 6分.
		countView.setText(String.valueOf(recordData.getCount()) + "次");
		fenView.setText(String.valueOf(recordData.getFen()) + "分");
		moneyT.setText(recordData.getTotalmoney() + "元");

		recordListView = (ListView) findViewById(R.id.list_record);
		// The adapter holds the data's record list directly and shows one row per map.
		adapter = new RecordAdapter(mySelf, recordData.getRecordList());
		recordListView.setAdapter(adapter);
		adapter.notifyDataSetChanged();
	}

	@Override
	public void initView() {

	}

	/**
	 * Adapts a list of string maps to rows of list_licence_result; getCount is the list size, and
	 * getView does all of the binding.
	 */
	class RecordAdapter extends BaseAdapter {
		private Context context;
		private List<Map<String, String>> records;

		public RecordAdapter(Context context, List<Map<String, String>> recs) {
			this.context = context;
			records = recs;
		}

		@Override
		public int getCount() {
			return records.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Map<String, String> record = records.get(position);
			ViewHolder holder;
			// A null convertView means there is no row to recycle, so the layout is inflated and
			// its child views are looked up once and cached in the tag; recycled rows reuse that
			// holder.
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(R.layout.list_licence_result, null);
				holder = new ViewHolder();
				holder.actionView = (TextView) convertView.findViewById(R.id.action);
				holder.areaView = (TextView) convertView.findViewById(R.id.area);
				holder.dateView = (TextView) convertView.findViewById(R.id.date);
				holder.fenView = (TextView) convertView.findViewById(R.id.fen);
				holder.moneyView = (TextView) convertView.findViewById(R.id.money);
				holder.chuliView = (ImageView) convertView.findViewById(R.id.chuli);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// Row fields come from the map keys act, area, date, fen and money, each shown as its
			// raw string.
			holder.actionView.setText(record.get("act"));
			holder.areaView.setText(record.get("area"));
			holder.dateView.setText(record.get("date"));
			holder.fenView.setText(record.get("fen"));
			holder.moneyView.setText(record.get("money"));
			// Only a chuli value exactly equal to 未处理 gets the undealt icon; any other value shows
			// the dealt icon.
			if (record.get("chuli").equals("未处理")) {
				holder.chuliView.setImageResource(R.drawable.license_record_status_undealt);
			} else {
				holder.chuliView.setImageResource(R.drawable.license_record_status_dealt);
			}

			return convertView;
		}

		/**
		 * 列表控件
		 */
		public final class ViewHolder {
			TextView actionView, areaView, dateView, fenView, moneyView;
			ImageView chuliView;
		}
	}

}

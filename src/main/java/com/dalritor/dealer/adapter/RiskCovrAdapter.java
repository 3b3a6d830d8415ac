package com.dalritor.dealer.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dalritor.dealer.R;

import java.util.List;
import java.util.Map;

/**
 * Risk cover (purchase) records of an insurance query: each row shows the start date, licence
 * number and risk type.
 */
public class RiskCovrAdapter extends BaseAdapter {

	LayoutInflater mInflater;
	List<Map<String, String>> mDatas;

	public RiskCovrAdapter(Context context) {
		mInflater = LayoutInflater.from(context);
	}

	public void setData(List<Map<String, String>> datas) {
		mDatas = datas;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mDatas == null ? 0 : mDatas.size();
	}

	@Override
	public Map<String, String> getItem(int position) {
		return mDatas.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.list_risk_cover_record, null);
			holder = new ViewHolder();
			holder.dateT = (TextView) convertView.findViewById(R.id.start_date);
			holder.licenseT = (TextView) convertView.findViewById(R.id.license_no);
			holder.typeT = (TextView) convertView.findViewById(R.id.risk_type);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		Map<String, String> record = getItem(position);
		holder.dateT.setText(record.get("StartDate"));
		holder.licenseT.setText(record.get("LicenseNo"));
		holder.typeT.setText(record.get("RiskType"));
		return convertView;
	}

	class ViewHolder {
		TextView dateT;
		TextView licenseT;
		TextView typeT;
	}
}

/*
 * Shows a province-and-city picker as an expandable list, with one group per province and its
 * cities as children, topped by a header row for the device's located position. Data comes from
 * the application-wide CityData, whose province list and city lists are read by the same group
 * index. Picking a child, or tapping the header when a location is known, puts "prov" and "city"
 * extras on the launching intent, returns it with RESULT_OK and finishes. When no location is
 * known, the header opens the system location settings instead, and onResume restarts UserLocation
 * once GPS has been switched on.
 */
package com.dalritor.dealer.activity.main;

import android.content.Intent;
import android.location.LocationManager;
import android.os.Bundle;
import android.provider.Settings;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ExpandableListView.OnChildClickListener;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalritor.dealer.DealerApplication;
import com.dalritor.dealer.R;
import com.dalritor.dealer.activity.DealerBaseActivity;
import com.dalritor.dealer.data.CityData;
import com.umeng.analytics.MobclickAgent;

import net.duohuo.dhroid.util.UserLocation;
import net.duohuo.dhroid.util.ViewUtil;

public class CityActivity extends DealerBaseActivity {
	
	private CityActivity mySelf = this;

	private Button mBackImg = null;
	private TextView top_title = null;
	private TextView right_title = null;
	
	private boolean mNeedProvince=true;
	
	LayoutInflater mLayoutInflater;
	private ExpandableListView mExpListView;

	private ExpandableListAdapter mAdapter;

	private CityData mCityData;

	public final int Location=1001;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_city);
	}
	
	@Override
	public void initView() {
		mLayoutInflater = LayoutInflater.from(self);
		// The adapter reads these lists on every call, so they must stay index-aligned:
		// mCityList.get(i) holds the cities of the province mProvList.get(i).
		mCityData=DealerApplication.getInstance().getCityData();
		mExpListView = (ExpandableListView) findViewById(R.id.expandedList);
		View headV=LayoutInflater.from(this).inflate(R.layout.head_city, null);
		// The header is added before setAdapter, because ListView-based widgets on older Android
		// versions reject headers added after an adapter is set.
		mExpListView.addHeaderView(headV);
		TextView currentCity=(TextView) headV.findViewById(R.id.city);
		// With a fix, the header shows province and city separated by three spaces. Otherwise it
		// shows a prompt to turn on GPS, in dark text.
		if(UserLocation.getInstance().isIslocation()){
			currentCity.setText(UserLocation.getInstance().getProvice()+"   "+UserLocation.getInstance().getCity());
		}else{
			currentCity.setText("GPS定位未开启,请开启后重试");
			currentCity.setTextColor(getResources().getColor(R.color.text_black));
		}
		headV.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if(UserLocation.getInstance().isIslocation()){
					// Reuses the launching intent, so any extras the caller sent, such as
					// needProvince, go back together with prov and city.
					Intent intent = getIntent();
					intent.putExtra("prov", UserLocation.getInstance().getProvice());
					intent.putExtra("city", UserLocation.getInstance().getCity());
					setResult(RESULT_OK, intent);
					finish();
				}else{
					// Without a fix, this screen stays open and the user is sent to the location
					// settings. onResume picks up the change on return.
					Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
					startActivity(intent); 
				}
			}
		});
		mAdapter = new MyExpandableListAdapter();
		mExpListView.setAdapter(mAdapter);
		mExpListView.setFastScrollEnabled(true);
		mExpListView.setOnChildClickListener(mOnClcikListener);
		setTitle("选择城市");
		Bundle bundle = getIntent().getExtras(); 
		if(bundle !=null){
			mNeedProvince=bundle.getBoolean("needProvince");
		}
    }
	public OnChildClickListener mOnClcikListener = new OnChildClickListener() {
		
		@Override
		public boolean onChildClick(ExpandableListView parent, View v, int groupPosition,
				int childPosition, long id) {
			// Both lists are read with the same group index. A click on the third child of group 1
			// returns mProvList.get(1) and mCityList.get(1).get(2).
			String prov=mCityData.mProvList.get(groupPosition);
			String city=mCityData.mCityList.get(groupPosition).get(childPosition);
			
			Intent intent = getIntent();
			intent.putExtra("prov", prov);
			intent.putExtra("city", city);
			setResult(RESULT_OK, intent);
			finish();
			// Returning true tells the list that the click was handled.
			return true;
		}
	};
	
	public class MyExpandableListAdapter extends BaseExpandableListAdapter {
		@Override
		public Object getChild(int groupPosition, int childPosition) {
			return mCityData.mCityList.get(groupPosition).get(childPosition);
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			return childPosition;
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			// Returns 0 for every group while mCityList is null, so the provinces show with no
			// cities under them.
			return mCityData.mCityList==null?0:mCityData.mCityList.get(groupPosition).size();
		}

		public TextView getGenericView() {
			AbsListView.LayoutParams lp = new AbsListView.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, 120);
			TextView textView = new TextView(CityActivity.this);
			textView.setLayoutParams(lp);
			textView.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
			textView.setPadding(80, 0, 0, 0);
			return textView;
		}

		@Override
		public View getChildView(int groupPosition, int childPosition,
				boolean isLastChild, View convertView, ViewGroup parent) {
			if(convertView==null){
				// A row is inflated only when the list has no recycled view to offer. Otherwise
				// the old row is rebound with the new city name.
				convertView=mLayoutInflater.inflate(R.layout.item_city_child,null);
			}
			ViewUtil.bindView(convertView.findViewById(R.id.text), (String)getChild(groupPosition, childPosition));
			return convertView;
		}

		@Override
		public Object getGroup(int groupPosition) {
			return mCityData.mProvList.get(groupPosition);
		}

		@Override
		public int getGroupCount() {
			// While the province list is null there are zero groups, which leaves only the header
			// visible.
			return mCityData.mProvList==null?0:mCityData.mProvList.size();
		}

		@Override
		public long getGroupId(int groupPosition) {
			return groupPosition;
		}

		@Override
		public View getGroupView(int groupPosition, boolean isExpanded,
				View convertView, ViewGroup parent) {
			if(convertView==null){
				convertView=mLayoutInflater.inflate(R.layout.item_city_group, null);
			}
			ViewUtil.bindView(convertView.findViewById(R.id.text), mCityData.mProvList.get(groupPosition));
			ImageView arrowI=(ImageView) convertView.findViewById(R.id.arrow);
			// Expanded groups show the down icon and collapsed groups the up icon. The choice is
			// redone on every bind because rows are recycled.
			if(isExpanded){
				arrowI.setImageResource(R.drawable.icon_down_tips_default);
			}else{
				arrowI.setImageResource(R.drawable.icon_uparrow);
			}
			return convertView;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return true;
		}

		@Override
		public boolean hasStableIds() {
			return true;
		}

	}
	
	
	@Override
	public void onResume() {
		super.onResume();
		// Paired with MobclickAgent.onPause in onPause so that Umeng can time the page visit.
		MobclickAgent.onResume(this);
		// Runs only when no location is held. If GPS is now on, for example after the user returns
		// from the settings screen opened by the header, the location lookup starts again.
		if(!UserLocation.getInstance().isIslocation()){
			boolean gpsEnabled = android.provider.Settings.Secure.isLocationProviderEnabled(getContentResolver(), LocationManager.GPS_PROVIDER); 
			if(gpsEnabled){
				UserLocation.getInstance().init(this);
			}
		}
	};

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	
	
}

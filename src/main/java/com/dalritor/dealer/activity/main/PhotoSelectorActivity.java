/*
 * The device's image paths are read once at start and shown in a grid. The chosen ones are kept in
 * mSelectedPaths in the order they were tapped. Each tap toggles one path within the max limit,
 * then refreshes the count on the button and the ticks in the grid. The button turns the chosen
 * paths into PhotoModel objects for the result.
 */
package com.dalritor.dealer.activity.main;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;

import com.dalritor.dealer.R;
import com.dalritor.dealer.activity.DealerBaseActivity;
import com.dalritor.dealer.photo.model.PhotoModel;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * Picks up to "key_max" of the device's images (MediaStore, newest first) and returns them as
 * "photos", a List of PhotoModel.
 */
public class PhotoSelectorActivity extends DealerBaseActivity {
	/**
	 * Defaults to 9 when the intent has no key_max.
	 */
	private int max;
	private List<String> mPaths = new ArrayList<String>();
	/**
	 * The result lists photos in this tap order.
	 */
	private List<String> mSelectedPaths = new ArrayList<String>();
	private PhotoAdapter adapter;
	private Button okB;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		max = getIntent().getIntExtra("key_max", 9);
		setContentView(R.layout.activity_photoselector);
	}

	@Override
	public void initView() {
		setTitle("选择图片");
		okB = (Button) findViewById(R.id.btn_right_lh);
		okB.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// With nothing chosen, the result is still RESULT_OK with an empty list.
				ArrayList<PhotoModel> photos = new ArrayList<PhotoModel>();
				for (String path : mSelectedPaths) {
					photos.add(new PhotoModel(path));
				}
				Bundle bundle = new Bundle();
				// ArrayList is Serializable, so the whole list travels as one extra.
				bundle.putSerializable("photos", photos);
				Intent intent = new Intent();
				intent.putExtras(bundle);
				setResult(RESULT_OK, intent);
				finish();
			}
		});
		// Paths are loaded before the adapter is set, so the grid's first layout already has them.
		loadPhotos();
		GridView gridV = (GridView) findViewById(R.id.gv_photos_ar);
		adapter = new PhotoAdapter();
		gridV.setAdapter(adapter);
		gridV.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				String path = mPaths.get(position);
				// A tap on a chosen photo always unselects it, even at the limit; only new picks
				// are refused. With max 9 and 9 chosen, a tenth new tap shows the toast and
				// returns before the count or the grid change.
				if (mSelectedPaths.contains(path)) {
					mSelectedPaths.remove(path);
				} else if (mSelectedPaths.size() >= max) {
					showToast("最多选择" + max + "张图片");
					return;
				} else {
					mSelectedPaths.add(path);
				}
				showCount();
				adapter.notifyDataSetChanged();
			}
		});
		// Shows 确定(0/max) before any tap.
		showCount();
	}

	private void loadPhotos() {
		Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				new String[] { MediaStore.Images.Media.DATA }, null, null,
				MediaStore.Images.Media.DATE_ADDED + " DESC");
		// A null cursor leaves mPaths empty and the grid blank.
		if (cursor == null) {
			return;
		}
		while (cursor.moveToNext()) {
			mPaths.add(cursor.getString(0));
		}
		cursor.close();
	}

	private void showCount() {
		okB.setText("确定(" + mSelectedPaths.size() + "/" + max + ")");
	}

	class PhotoAdapter extends BaseAdapter {

		public int getCount() {
			return mPaths.size();
		}

		public Object getItem(int position) {
			return mPaths.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(R.layout.layout_photoitem, parent, false);
			}
			String path = mPaths.get(position);
			ImageLoader.getInstance().displayImage("file://" + path,
					(ImageView) convertView.findViewById(R.id.iv_photo_lpsi));
			((CheckBox) convertView.findViewById(R.id.cb_photo_lpsi)).setChecked(mSelectedPaths.contains(path));
			return convertView;
		}
	}
}

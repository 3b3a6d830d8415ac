/*
 * Feeds a gallery of car picture URLs from a JSONArray given through setData, which also redraws
 * the list. Each image gets the same fixed box, screen width less 40 dp wide and 190 dp tall.
 * FIT_XY scaling stretches every picture to fill that box.
 */
package com.dalritor.dealer.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.dalritor.dealer.R;

import net.duohuo.dhroid.util.DhUtil;
import net.duohuo.dhroid.util.ViewUtil;

import org.json.JSONArray;
import org.json.JSONException;

public class GalleryAdapter extends BaseAdapter {

	LayoutInflater mLayoutInflater;
	JSONArray picList;
	Activity context;
	int screenWidth;
	LinearLayout.LayoutParams pams;
	
    /**
     * The context must be an Activity, since it is cast to one to reach the window manager. The
     * display width is read once here and reused for every row.
     */
    public GalleryAdapter(Context context) {
        super();
		this.context = (Activity) context;
		mLayoutInflater = LayoutInflater.from(context);
        @SuppressWarnings("deprecation")
        Display display = this.context.getWindowManager().getDefaultDisplay();  
        screenWidth = display.getWidth();
        // For example, on a 1080 px wide screen where 40 dp converts to 120 px, each image is 960
        // px wide.
        pams = new LinearLayout.LayoutParams(screenWidth-DhUtil.dip2px(context, 40), DhUtil.dip2px(context, 190));
    }

    public void setData(JSONArray picList){
    	this.picList = picList;
    	notifyDataSetChanged();
    }

	@Override
	public int getCount() {
		return picList == null ? 0 : picList.length();
	}

	/**
	 * Returns null when the array cannot yield a String at this position, and that null is then
	 * passed on to bindNetImage.
	 */
	@Override
	public String getItem(int position) {
		String url = null;
		try {
			url = (String) picList.get(position);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return url;
	}

	/**
	 * Every item reports id 0, so ids cannot tell items apart.
	 */
	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View v, ViewGroup parent) {
		ViewHolder holder = null;
		if(v == null){
			v = mLayoutInflater.inflate(R.layout.item_cardetail_gallery, null);
            holder = new ViewHolder();
            holder.picI = (ImageView) v.findViewById(R.id.pic);
            v.setTag(holder);
		}else{
			holder = (ViewHolder) v.getTag();
		}
		 
		holder.picI.setLayoutParams(pams);
		holder.picI.setScaleType(ImageView.ScaleType.FIT_XY);
		
		ViewUtil.bindNetImage(holder.picI, getItem(position), "bigcarpic");
		return v;
	}
	
	class ViewHolder {
		ImageView picI;
	}
	
}

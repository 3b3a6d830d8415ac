/*
 * Lists the dealer's cars loaded by the NetJSONAdapter base with caching off, and adds a
 * multi-select mode. The selection lives in each item's JSON object under ischeck, so it survives
 * view recycling. showCheck toggles the checkbox column, tapping a checkbox flips the flag and
 * redraws, getCheckCarIds reads the selected car_id values, and cleanCheck clears them. Rows whose
 * status is true show the status icon and never offer a checkbox.
 */
package com.dalritor.dealer.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalritor.dealer.R;

import net.duohuo.dhroid.adapter.NetJSONAdapter;
import net.duohuo.dhroid.net.JSONUtil;
import net.duohuo.dhroid.net.cache.CachePolicy;
import net.duohuo.dhroid.util.ViewUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class MyshopAdapter extends NetJSONAdapter {
    LayoutInflater mLayoutInflater;

    int mResource;
    boolean showcheck = false;

    public MyshopAdapter(String url, Context context, int resource) {
        super(url, context, resource);
        mLayoutInflater = LayoutInflater.from(context);
        this.mResource = resource;

        useCache(CachePolicy.POLICY_NOCACHE);
    }

    public void showCheck(boolean flag) {
        showcheck = flag;
        notifyDataSetChanged();
    }

    /**
     * Joins the car_id of every checked item, in list order, with commas. If items with ids 12 and
     * 40 are checked it returns "12,40"; with none checked it returns an empty string. Whether the
     * string built so far is empty decides if a comma goes first.
     */
    public String getCheckCarIds() {
        String carids = "";

        for (int i = 0; i < mVaules.size(); i++) {
            JSONObject jo = mVaules.get(i);
            if (JSONUtil.getBoolean(jo, "ischeck")) {
                if (TextUtils.isEmpty(carids)) {
                    carids += JSONUtil.getString(jo, "car_id");
                } else {
                    carids += "," + JSONUtil.getString(jo, "car_id");
                }
            }

        }
        return carids;
    }

    /**
     * Sets ischeck to false on every loaded item without redrawing. The rows show the change the
     * next time the list is redrawn, for example through showCheck.
     */
    public void cleanCheck() {
        for (int i = 0; i < mVaules.size(); i++) {
            JSONObject object = mVaules.get(i);
            try {
                object.put("ischeck", false);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = mLayoutInflater.inflate(mResource, null);
            holder = new ViewHolder();
            holder.carNameT = (TextView) convertView.findViewById(R.id.carName);
            holder.statusI = (ImageView) convertView.findViewById(R.id.status);
            holder.desT = (TextView) convertView.findViewById(R.id.des);
            holder.priceT = (TextView) convertView.findViewById(R.id.price);
            holder.picI = (ImageView) convertView.findViewById(R.id.pic);
            holder.checkI = (ImageView) convertView.findViewById(R.id.check);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        JSONObject jo = (JSONObject) getItem(position);

        Boolean ischeck = JSONUtil.getBoolean(jo, "ischeck");
        if (ischeck) {
            holder.checkI.setImageResource(R.drawable.icon_choose);
        } else {
            holder.checkI.setImageResource(R.drawable.icon_unchoose);
        }
        // A new listener is set on each bind, so the captured position belongs to the row
        // currently shown. It re-reads the item, flips its flag and redraws all rows so the icon
        // swaps.
        holder.checkI.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                JSONObject jo = (JSONObject) getItem(position);
                try {
                    jo.put("ischeck", !JSONUtil.getBoolean(jo, "ischeck"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                notifyDataSetChanged();
            }
        });
        holder.statusI.setVisibility(JSONUtil.getBoolean(jo, "status") ? View.VISIBLE : View.GONE);
        holder.carNameT.setText(JSONUtil.getString(jo, "title"));

        // Read as a double and concatenated directly, so 3.5 prints as 3.5 and 3 prints as 3.0
        // before the unit text.
        double mile = JSONUtil.getDouble(jo, "mile");

        holder.desT.setText(mile + "万公里  " + JSONUtil.getString(jo, "year") + "年"
                + JSONUtil.getString(jo, "month") + "月上牌");
        holder.priceT.setText("￥" + JSONUtil.getString(jo, "price") + "万元");
        ViewUtil.bindNetImage(holder.picI, JSONUtil.getString(jo, "thumbnail_url"), "carpic");

        // The checkbox appears only in check mode and only for rows whose status is false.
        // Visibility is set on every bind because a recycled view keeps its last visibility.
        if (showcheck) {
            if (JSONUtil.getBoolean(jo, "status")) {
                holder.checkI.setVisibility(View.GONE);
            } else {
                holder.checkI.setVisibility(View.VISIBLE);
            }
        } else {
            holder.checkI.setVisibility(View.GONE);
        }
        return convertView;
    }

    class ViewHolder {
        TextView carNameT;
        ImageView statusI;
        ImageView picI;
        TextView desT;
        TextView priceT;
        ImageView checkI;
    }

}

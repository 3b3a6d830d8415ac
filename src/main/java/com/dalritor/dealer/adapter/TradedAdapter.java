/*
 * Binds each sold car from a network-loaded JSON list into a recycled row, showing its title, sale
 * time, listing price, thumbnail and view and appointment counts. getView reuses views through a
 * ViewHolder stored as the row's tag. It then uses way_of_sold to choose the flag badge and
 * whether the sale time shows. The constructor turns caching off, so each load queries the
 * network.
 */
package com.dalritor.dealer.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalritor.dealer.R;

import net.duohuo.dhroid.adapter.NetJSONAdapter;
import net.duohuo.dhroid.net.JSONUtil;
import net.duohuo.dhroid.net.cache.CachePolicy;
import net.duohuo.dhroid.util.ViewUtil;

import org.json.JSONObject;

public class TradedAdapter extends NetJSONAdapter {
    private Context mContext;
    LayoutInflater mLayoutInflater;
    int mResource;
    String promote_status;

    public TradedAdapter(String url, Context context, int resource) {
        super(url, context, resource);
        this.mLayoutInflater = LayoutInflater.from(context);
        this.mResource = resource;
        this.mContext = context;
        useCache(CachePolicy.POLICY_NOCACHE);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Inflates and looks up child views only for a new row; a recycled row supplies its
        // ViewHolder from the tag.
        if (convertView == null) {
            convertView = mLayoutInflater.inflate(mResource, null);
            holder = new ViewHolder();
            holder.carNameT = (TextView) convertView.findViewById(R.id.carname);
            holder.statusI = (ImageView) convertView.findViewById(R.id.status);
            holder.desT = (TextView) convertView.findViewById(R.id.attention);
            holder.priceT = (TextView) convertView.findViewById(R.id.carprice);
            holder.picI = (ImageView) convertView.findViewById(R.id.carhead);
            holder.itemlinear = (LinearLayout) convertView.findViewById(R.id.itemlinear);
            holder.offflagT = (TextView) convertView.findViewById(R.id.offflag);
            holder.appointmentT = (TextView) convertView.findViewById(R.id.appointment);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        JSONObject jo = (JSONObject) getItem(position);

        promote_status = JSONUtil.getString(jo, "promote_status");
        // itemlinear is set visible on every bind, whatever state the recycled row had.
        holder.itemlinear.setVisibility(View.VISIBLE);
        holder.carNameT.setText(JSONUtil.getString(jo, "title"));
        holder.desT.setText("售出时间:      " + JSONUtil.getString(jo, "promo_sold_time"));
        holder.priceT.setText("挂牌价: " + JSONUtil.getString(jo, "price") + "万");
        ViewUtil.bindNetImage(holder.picI, JSONUtil.getString(jo, "thumbnail_url"), "carpic");
        holder.appointmentT.setText(JSONUtil.getString(jo, "view_count") + "位用户看过          " + JSONUtil.getString(jo, "appoint_count") + "位用户预约");
        // Only "promo" and "offline" are handled. "promo" shows the sale time with the
        // special-sale badge, and "offline" hides the sale time and shows the offline badge. For
        // any other value, desT visibility and the badge keep whatever the recycled row last had.
        switch (JSONUtil.getString(jo, "way_of_sold")) {
            case "promo":
                holder.desT.setVisibility(View.VISIBLE);
                holder.offflagT.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.flag_myshop_special));
                holder.offflagT.setText("特卖售出");
                break;
            case "offline":
                holder.desT.setVisibility(View.GONE);
                holder.offflagT.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.flag_myshop_offline));
                holder.offflagT.setText("线下售出");
                break;
        }
        return convertView;
    }

    /**
     * Child views found once per inflated row and kept as its tag, so later binds skip
     * findViewById.
     */
    class ViewHolder {
        TextView carNameT;
        TextView desT;
        TextView priceT;
        TextView offflagT;
        TextView appointmentT;
        LinearLayout itemlinear;

        ImageView statusI;
        ImageView picI;
    }
}

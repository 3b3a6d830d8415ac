/*
 * Renders a network-loaded list of promoted cars, each row a JSON object supplied by the
 * NetJSONAdapter base, with caching turned off. Rows show title, two price labels, thumbnail, view
 * and appointment counts, and a remaining-time text from DealerUtil.dateDiff. Each row's button
 * posts that car's promo_id to a mark-as-sold endpoint. On success it calls setCurrent(2) on the
 * hosting DiscountActivity and showlist on its discounting and traded fragments.
 */
package com.dalritor.dealer.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalritor.dealer.R;
import com.dalritor.dealer.activity.my.DiscountActivity;
import com.dalritor.dealer.util.DealerUtil;

import net.duohuo.dhroid.adapter.NetJSONAdapter;
import net.duohuo.dhroid.net.DhNet;
import net.duohuo.dhroid.net.JSONUtil;
import net.duohuo.dhroid.net.NetTask;
import net.duohuo.dhroid.net.Response;
import net.duohuo.dhroid.net.cache.CachePolicy;
import net.duohuo.dhroid.util.ViewUtil;

import org.json.JSONObject;

public class DiscountingAdapter extends NetJSONAdapter {

    int mResource;
    LayoutInflater mLayoutInflater;
    private Context mContext;

    /**
     * resource is the row layout inflated in getView and is also passed to the base class. The
     * context must be a DiscountActivity, because the sold handler casts it to one.
     */
    public DiscountingAdapter(String url, Context context, int resource) {
        super(url, context, resource);
        mLayoutInflater = LayoutInflater.from(context);
        this.mResource = resource;
        this.mContext = context;

        useCache(CachePolicy.POLICY_NOCACHE);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            // Views are looked up once per inflated row and kept in the holder. Recycled rows
            // reuse it through the tag, so every shown field is set again below for each position.
            convertView = mLayoutInflater.inflate(mResource, null);
            holder = new ViewHolder();
            holder.carNameT = (TextView) convertView.findViewById(R.id.carName);
            holder.deals_price = (TextView) convertView.findViewById(R.id.deals_price);
            holder.priceT = (TextView) convertView.findViewById(R.id.price);
            holder.peoplenum = (TextView) convertView.findViewById(R.id.peoplenum);
            holder.reservation = (TextView) convertView.findViewById(R.id.reservation);
            holder.dis_time = (TextView) convertView.findViewById(R.id.dis_time);
            holder.picI = (ImageView) convertView.findViewById(R.id.pic);
            holder.statusI = (ImageView) convertView.findViewById(R.id.status);
            holder.deals_btn = (Button) convertView.findViewById(R.id.deals_btn);
            holder.dea_btn = (Button) convertView.findViewById(R.id.dea_btn);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        JSONObject jo = (JSONObject) getItem(position);
        holder.carNameT.setText(JSONUtil.getString(jo, "title"));
        holder.priceT.setText("挂牌价: " + JSONUtil.getString(jo, "price") + "万");
        holder.deals_price.setText("特卖价: " + JSONUtil.getString(jo, "promote_price") + "万");

        ViewUtil.bindNetImage(holder.picI, JSONUtil.getString(jo, "thumbnail_url"), "");

        // remain_view drives dis_time. A negative value clears the text.
        long time = JSONUtil.getLong(jo, "remain_view");
        // Final so the click listener captures this row's id. A recycled view gets a new listener
        // on each bind, so a click posts the id of the row currently displayed.
        final int promo_id = JSONUtil.getInt(jo, "promo_id");
        holder.deals_btn.setText("标记为已售出");
        holder.deals_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DhNet dhNet = new DhNet("http://api.dealer.example/mobile/dealer/set-promo-car-sold/");
                dhNet.addParam("id", promo_id);
                // The response is handled in doInUI. Only a successful response touches the
                // activity; a failed one leaves both lists as they are.
                dhNet.doPostInDialog(new NetTask(mContext) {
                    @Override
                    public void doInUI(Response response, Integer transfer) {
                        if (response.isSuccess()) {
                            DiscountActivity activity = (DiscountActivity) mContext;
                            activity.setCurrent(2);
                            // Either fragment may not exist yet, so each is checked for null
                            // before showlist is called on it.
                            if (activity.discountingFragment != null) {
                                activity.discountingFragment.showlist(false);
                            }
                            if (activity.tradedFragment != null) {
                                activity.tradedFragment.showlist(true);
                            }
                        }
                    }
                });
            }
        });

        holder.peoplenum.setText("已有" + JSONUtil.getString(jo, "view_count") + "位用户看过");
        holder.reservation.setText("已有" + JSONUtil.getString(jo, "appoint_count") + "位用户已预约");
        if (time >= 0) {
            // A remain_view of exactly 0 still goes through dateDiff; only values below zero take
            // the empty branch.
            holder.dis_time.setText(DealerUtil.dateDiff(time, mContext));
        } else {
            holder.dis_time.setText("");
        }
        return convertView;
    }

    class ViewHolder {
        TextView carNameT;
        TextView peoplenum;
        ImageView statusI;
        ImageView picI;
        TextView priceT;
        TextView reservation;
        TextView dis_time;
        TextView deals_price;
        Button deals_btn;
        Button dea_btn;
    }
}

/*
 * Binds each time-limited discount car from a network-loaded JSON list into a recycled row, and
 * handles the row's two buttons. getView picks one of three display states from if_promoting and
 * promo_times. It then attaches a new TimediscountClick that holds that row's JSONObject to both
 * buttons. A click either posts the car as sold and then switches the hosting DiscountActivity to
 * tab 2 and reloads two lists, or opens a DealsDialog whose result switches to tab 1 and reloads
 * lists. Both paths cast the Context to DiscountActivity, so the adapter must be created with one.
 */
package com.dalritor.dealer.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dalritor.dealer.R;
import com.dalritor.dealer.activity.my.DiscountActivity;
import com.dalritor.dealer.view.dialog.DealsDialog;

import net.duohuo.dhroid.adapter.NetJSONAdapter;
import net.duohuo.dhroid.net.DhNet;
import net.duohuo.dhroid.net.JSONUtil;
import net.duohuo.dhroid.net.NetTask;
import net.duohuo.dhroid.net.Response;
import net.duohuo.dhroid.net.cache.CachePolicy;
import net.duohuo.dhroid.util.ViewUtil;

import org.json.JSONObject;

/**
 * 限时打折
 */
public class TimeDiscountAdapter extends NetJSONAdapter {
    /**
     * Kept for resources, toasts, the NetTask and the cast to DiscountActivity in the click
     * handlers.
     */
    private Context mContext;
    LayoutInflater mLayoutInflater;
    int mResource;

    /**
     * Stores the inflater and layout id for getView and turns caching off, so each load fetches
     * the list from the network.
     */
    public TimeDiscountAdapter(String url, Context context, int resource) {
        super(url, context, resource);
        mLayoutInflater = LayoutInflater.from(context);
        this.mResource = resource;
        mContext = context;
        useCache(CachePolicy.POLICY_NOCACHE);
    }


    /**
     * Reuses convertView when one is given, reading the ViewHolder from its tag, so findViewById
     * runs only once per inflated row.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = mLayoutInflater.inflate(mResource, null);
            holder = new ViewHolder();
            holder.carNameT = (TextView) convertView.findViewById(R.id.carname);
            holder.releaseT = (TextView) convertView.findViewById(R.id.release_time);
            holder.releaseTs = (TextView) convertView.findViewById(R.id.release_times);
            holder.statusI = (ImageView) convertView.findViewById(R.id.status);
            holder.desT = (TextView) convertView.findViewById(R.id.attention);
            holder.priceT = (TextView) convertView.findViewById(R.id.carprice);
            holder.picI = (ImageView) convertView.findViewById(R.id.carhead);
            holder.sellcar = (Button) convertView.findViewById(R.id.sellcar);
            holder.specialcar = (Button) convertView.findViewById(R.id.specialcar);
            holder.btnlsit = (LinearLayout) convertView.findViewById(R.id.btnlsit);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Each branch below sets every state-dependent property (visibilities, price text and
        // color, button text, background and enabled flag), because a recycled row still carries
        // the previous item's values.
        JSONObject jo = (JSONObject) getItem(position);
        holder.carNameT.setText(JSONUtil.getString(jo, "title"));
        holder.desT.setText(JSONUtil.getString(jo, "view_count") + "人在公平价看这辆车");
        ViewUtil.bindNetImage(holder.picI, JSONUtil.getString(jo, "thumbnail_url"),"carpic");
        // A new listener on each bind replaces the one left on a recycled row, so a click always
        // acts on the item currently shown.
        holder.specialcar.setOnClickListener(new TimediscountClick(jo));
        holder.sellcar.setOnClickListener(new TimediscountClick(jo));

        String promo_times = JSONUtil.getString(jo, "promo_times");
        String if_promoting = JSONUtil.getString(jo, "if_promoting");

        // 特卖中 / 从未特卖 / 特卖过但未售出
        if (if_promoting!=null && "true".equals(if_promoting)) {
            holder.desT.setText(JSONUtil.getString(jo, "view_count") + "人在公平价看这辆车");
            holder.priceT.setText("挂牌价: " + JSONUtil.getString(jo, "price") + "万");
            holder.priceT.setTextColor(mContext.getResources().getColor(R.color.text_red));
            holder.releaseT.setVisibility(View.VISIBLE);
            holder.releaseT.setText(JSONUtil.getString(jo, "pub_time") + "发布");
            holder.releaseTs.setVisibility(View.GONE);
            holder.specialcar.setText("特卖中");
            holder.specialcar.setBackgroundResource(R.drawable.button_deals_bling);
            holder.specialcar.setEnabled(false);
        } else if (promo_times.equals("0")) {
            holder.desT.setText(JSONUtil.getString(jo, "view_count") + "人在公平价看这辆车");
            holder.priceT.setText("挂牌价: " + JSONUtil.getString(jo, "price") + "万");
            holder.priceT.setTextColor(mContext.getResources().getColor(R.color.text_red));
            holder.releaseT.setVisibility(View.VISIBLE);
            holder.releaseT.setText(JSONUtil.getString(jo, "pub_time") + "发布");
            holder.releaseTs.setVisibility(View.GONE);
            holder.specialcar.setText("我要特卖");
            holder.specialcar.setBackgroundResource(R.drawable.button_deals_bl);
            holder.specialcar.setEnabled(true);
        } else {

            // Any other promo_times, for example "2", is a past promotion that did not sell. The
            // description reports the view count and the 2 attempts, and the price line adds
            // promo_price beside the listing price in dark grey. The publish time moves from
            // releaseT to releaseTs.
            holder.releaseT.setVisibility(View.GONE);
            holder.desT.setText("已有" + JSONUtil.getString(jo, "view_count") + "用户看过  交易" + JSONUtil.getString(jo, "promo_times") + "次   未能成功卖出");
            holder.priceT.setText("挂牌价: " + JSONUtil.getString(jo, "price") + "万" + "      " + "特卖价:  " + JSONUtil.getString(jo, "promo_price") + "万");
            holder.releaseTs.setVisibility(View.VISIBLE);
            holder.releaseTs.setText(JSONUtil.getString(jo, "pub_time") + "发布");
            holder.priceT.setTextColor(mContext.getResources().getColor(R.color.text_grey_dark));
            holder.specialcar.setText("再次特卖");
            holder.specialcar.setBackgroundResource(R.drawable.button_deals_bl);
            holder.specialcar.setEnabled(true);
        }

        return convertView;
    }

    /**
     * Holds the child views that are found once per inflated row and stored as the row's tag.
     */
    class ViewHolder {
        TextView carNameT;
        TextView desT;
        TextView priceT;
        TextView releaseT;
        TextView releaseTs;
        Button sellcar;
        Button specialcar;
        LinearLayout btnlsit;

        ImageView statusI;
        ImageView picI;

    }

    /**
     * Bound to one item's JSON. It branches on the clicked view's id, so one class serves both the
     * sellcar and specialcar buttons.
     */
    class TimediscountClick implements View.OnClickListener {
        JSONObject jo;

        public TimediscountClick(JSONObject jo) {
            this.jo = jo;
        }

        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.sellcar:
                    DhNet net = new DhNet("http://api7.dealer-backend.example/mobile/dealer/set-car-sold/");
                    // The car_ids parameter here carries only this row's single car_id.
                    net.addParam("car_ids", JSONUtil.getInt(jo, "car_id"));
                    // doPostInDialog sends the request. doInUI acts only when the response reports
                    // success and otherwise does nothing.
                    net.doPostInDialog(new NetTask(mContext) {
                        @Override
                        public void doInUI(Response response, Integer transfer) {

                            if (response.isSuccess()) {
                                Toast.makeText(mContext, "成功标记为已售出", Toast.LENGTH_SHORT).show();

                                // Switches to tab index 2 and calls showlist(true) on both the
                                // time-discount and traded fragments; neither fragment is
                                // null-checked on this path.
                                DiscountActivity discountActivity = (DiscountActivity) mContext;
                                discountActivity.setCurrent(2);
                                discountActivity.timeDiscountFragment.showlist(true);
                                discountActivity.tradedFragment.showlist(true);
                            }
                        }
                    });
                    break;
                case R.id.specialcar:

                    // The dialog receives this row's JSON. Its listener reacts only to resultCode
                    // 0x1; any other code leaves the screen unchanged.
                    DealsDialog dialog = new DealsDialog(mContext, jo);
                    dialog.setOnPickResultListener(new DealsDialog.OnPickResultListener() {
                        @Override
                        public void onResult(int resultCode) {
                            if (resultCode == 0x1) {
                                DiscountActivity discountActivity = (DiscountActivity) mContext;
                                discountActivity.setCurrent(1);

                                // timeDiscountFragment gets showlist(false) and
                                // discountingFragment gets showlist(true), each only if that
                                // fragment exists.
                                if (discountActivity.timeDiscountFragment != null) {
                                    discountActivity.timeDiscountFragment.showlist(false);
                                }
                                if (discountActivity.discountingFragment != null) {
                                    discountActivity.discountingFragment.showlist(true);
                                }

                            }
                        }
                    });
                    dialog.show();

                    break;
            }

        }
    }
}

/*
 * Lists promoted cars: a NetJSONAdapter loads the promo-car-list endpoint and takes its "car_list"
 * array as rows. The thumbnail and title are bound directly, and one FieldMap hook fills each
 * row's prices, times and counts from the same JSON item. Tapping a row opens CustomerDetails with
 * that row's promo_id. When launched with type "promo", back opens MainActivity instead of
 * returning to the previous screen.
 */
package com.dalritor.dealer.activity.my;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.dalritor.dealer.R;
import com.dalritor.dealer.activity.DealerBaseActivity;
import com.dalritor.dealer.activity.main.MainActivity;

import net.duohuo.dhroid.adapter.FieldMap;
import net.duohuo.dhroid.adapter.NetJSONAdapter;
import net.duohuo.dhroid.net.JSONUtil;
import net.duohuo.dhroid.util.ViewUtil;
import net.duohuo.dhroid.view.NetRefreshAndMoreListView;

import org.json.JSONObject;

public class ReservationActivity extends DealerBaseActivity{
    NetJSONAdapter adapter;
    NetRefreshAndMoreListView listV;
    /**
     * Launch extra read in initView; only the value "promo" changes back behaviour, and a missing
     * extra leaves it null.
     */
    private String type;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reservation);
    }

    @Override
    public void onBackPressed() {

        // Calling equals on the literal keeps a null type on the normal back path. Starting
        // MainActivity and finishing means back from a promo launch always lands on the main
        // screen.
        if ("promo".equals(type)) {
            startActivity(new Intent(this, MainActivity.class));
            finish();
        } else {
            super.onBackPressed();
        }

    }
    @Override
    public void initView() {
        setTitle("订单查询");

        type = getIntent().getStringExtra("type");

        listV = (NetRefreshAndMoreListView) findViewById(R.id.listview);
        listV.setOnEmptyDataListener(new NetRefreshAndMoreListView.OnEmptyDataListener() {
            @Override
            public void onEmpty(boolean showeEptyView) {

                // The list reports when a load came back empty, and the separate empty view is
                // shown or hidden to match each time.
                findViewById(R.id.empty).setVisibility(showeEptyView ? View.VISIBLE : View.GONE);
            }
        });

        adapter = new NetJSONAdapter("http://api7.usedcar-market.example/mobile/sell/car/get-promo-car-list/", self, R.layout.item_reser);

        adapter.dhnet.useCache(false);
        adapter.fromWhat("car_list");
        adapter.addField("thumbnail_url", R.id.pic);
        // The title field's hook also fills the rest of the row and returns value unchanged, so
        // the title itself shows as received.
        adapter.addField(new FieldMap("title", R.id.carName) {
            @Override
            public Object fix(View itemV, Integer position, Object value, Object item) {

                JSONObject json = (JSONObject) item;

                String status = JSONUtil.getString(json, "status");
                TextView sale_time = ((TextView) itemV.findViewById(R.id.sale_time));

                // Only "sale" hides the sold-time line and only "success" shows it; any other
                // status leaves sale_time's visibility and text as they already were on that item
                // view.
                if(status.equals("sale")){
                    sale_time.setVisibility(View.GONE);
                }else if(status.equals("success")){
                    sale_time.setVisibility(View.VISIBLE);
                    sale_time.setText("售出时间："+JSONUtil.getString(json, "sold_time"));
                }

                // Prices are shown in units of 万: a price of "12.5" shows as "挂牌价：12.5万".
                ViewUtil.bindView(itemV.findViewById(R.id.price),"挂牌价：" + JSONUtil.getString(json, "price") + "万");
                ViewUtil.bindView(itemV.findViewById(R.id.deals_price), "特卖价：" + JSONUtil.getString(json, "promote_price") + "万");
                ViewUtil.bindView(itemV.findViewById(R.id.dis_time), "特卖时间：" +JSONUtil.getString(json, "begin_time"));
                ViewUtil.bindView(itemV.findViewById(R.id.peoplenum), "已有" +JSONUtil.getString(json, "view_count") + "用户看过");
                ViewUtil.bindView(itemV.findViewById(R.id.reservation), "已有" +JSONUtil.getString(json, "appoint_count") + "用户预约");
                return value;
            }
        });

        listV.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // the list has a header row, so item indices are shifted by one
                String promo_id = JSONUtil.getString((JSONObject) adapter.getItem(position-1),"promo_id");
                Intent it = new Intent(self,CustomerDetails.class);
                // CustomerDetails receives only the promo_id and has to load the rest of the data
                // itself.
                it.putExtra("promo_id",promo_id);
                startActivity(it);

            }
        });

        listV.setAdapter(adapter);
    }
}

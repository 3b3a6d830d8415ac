/*
 * Shows a server-loaded list of cars with the title bar hidden, and shows an empty view when the
 * list has no data. onCreateView inflates the layout and finds the list, then geiInterface builds
 * a JSON adapter whose field mappings fill each row. It also attaches a click handler that opens a
 * detail screen. refresh reloads through that adapter, and both successful loads and item taps
 * record a usage step.
 */
package com.dalritor.dealer.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.dalritor.dealer.R;
import com.dalritor.dealer.activity.car.CarDetailNoPicActivity;
import com.dalritor.dealer.util.StepRecord;

import net.duohuo.dhroid.adapter.FieldMap;
import net.duohuo.dhroid.adapter.INetAdapter;
import net.duohuo.dhroid.adapter.NetJSONAdapter;
import net.duohuo.dhroid.net.JSONUtil;
import net.duohuo.dhroid.net.Response;
import net.duohuo.dhroid.util.ViewUtil;
import net.duohuo.dhroid.view.NetRefreshAndMoreListView;

import org.json.JSONObject;

public class ViewedFragment extends Fragment {

    private View view;
    public NetJSONAdapter adapter;
    private NetRefreshAndMoreListView listV;
    private static ViewedFragment viewedFragment;
    TextView statusT;
    /**
     * Set to the phone of the row most recently bound; clicks read the phone from the tapped row
     * instead.
     */
    String phone;
    int car_id;

    /**
     * Creates the fragment on the first call and keeps it in a static field; every later call
     * returns that same object.
     */
    public static ViewedFragment getInstance() {
        if (viewedFragment == null) {
            viewedFragment = new ViewedFragment();
        }
        return viewedFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.activity_buycar_list, container, false);
        view.findViewById(R.id.layout_include_title).setVisibility(View.GONE);
        listV = (NetRefreshAndMoreListView) view
                .findViewById(R.id.listview);

        listV.setOnEmptyDataListener(new NetRefreshAndMoreListView.OnEmptyDataListener() {
            @Override
            public void onEmpty(boolean showeEptyView) {
                // The list decides when it is empty; this only shows or hides the separate empty
                // view to match.
                view.findViewById(R.id.empty).setVisibility(showeEptyView ? View.VISIBLE : View.GONE);
            }


        });
        // Must come after listV is found above, because geiInterface sets the click listener and
        // the adapter on listV.
        geiInterface();
        return view;
    }

    public void geiInterface() {
        adapter = new NetJSONAdapter("https://api7.usedcars.example/mobile/dealer/collect-checked-list/",
                getActivity(), R.layout.item_buy_car_list);
        adapter.dhnet.useCache(false);
        // 设置返回的数据
        adapter.fromWhat("car_list");
        // Each addField binds a JSON key of a row object to a view in the row layout.
        adapter.addField("city", R.id.city);
        adapter.addField("brand_logo", R.id.pic);
        adapter.addField("pub_time", R.id.date);
        adapter.addField(new FieldMap("title", R.id.carName) {
            @Override
            public Object fix(View itemV, Integer position, Object data, Object jo) {
                JSONObject json = (JSONObject) jo;
                statusT = (TextView) itemV.findViewById(R.id.status);
                String status = JSONUtil.getString(json, "status");
                // Only "wanted" and "be_taken_away" show the badge, each with its own label and
                // background; any other status hides it.
                switch (status) {
                    case "wanted":
                        statusT.setVisibility(View.VISIBLE);
                        statusT.setText("我看中的");
                        statusT.setBackgroundDrawable(getActivity().getResources().getDrawable(R.drawable.green_fillet));
                        break;
                    case "be_taken_away":
                        statusT.setVisibility(View.VISIBLE);
                        statusT.setText("已被抢走");
                        statusT.setBackgroundDrawable(getActivity().getResources().getDrawable(R.drawable.gray_filler));
                        break;
                    default:
                        statusT.setVisibility(View.GONE);
                        break;
                }

                String mile = JSONUtil.getString(json, "mile");
                String year = JSONUtil.getString(json, "year");
                String month = JSONUtil.getString(json, "month");
//                更换车辆信息
                ViewUtil.bindView(itemV.findViewById(R.id.des), mile + "万公里/" + year + "年" + month + "月上牌");
                // An eval_price of "12.8" shows as "￥12.8万元".
                ViewUtil.bindView(itemV.findViewById(R.id.price), "￥" + JSONUtil.getString(json, "eval_price") + "万元");
                phone = JSONUtil.getString(json, "phone");
                return data;
            }
        });
        adapter.setOnTempLoadSuccess(new INetAdapter.LoadSuccessCallBack() {

            @Override
            public void callBack(Response response) {
                // Logs a usage step whenever the adapter reports a successful load.
                StepRecord.recordStep(getActivity(), "B首页-优车收车", "");
            }
        });
        listV.setOnItemClickListener(new  AdapterView.OnItemClickListener(){

            @Override
            public void onItemClick(AdapterView<?> parent,
                                    View itemView, int position, long id) {
                // Subtracts one, so list position 1 maps to adapter item 0.
                JSONObject jo = (JSONObject) adapter.getItem(position-1);
                String sell_service_id=JSONUtil.getString(jo, "sell_service_id");
                String status=JSONUtil.getString(jo, "status");
                Intent it = new Intent(getActivity(),
                        CarDetailNoPicActivity.class);

                // The detail screen gets the tapped row's own values, not the phone field.
                it.putExtra("sell_service_id", sell_service_id);
                it.putExtra("phone", JSONUtil.getString(jo, "phone"));
                it.putExtra("status",status);
                startActivity(it);
                StepRecord.recordStep(getActivity(), "B优车收车-车辆详情2", "");
            }
        });
        listV.setAdapter(adapter);

    }

    /**
     * Does nothing until onCreateView has built the adapter.
     */
    public void refresh() {
        if (adapter != null) {
            adapter.refresh();
        }
    }

    /**
     * Any message, whatever its content, makes the adapter redraw its rows from the data it
     * already holds.
     */
    Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            adapter.notifyDataSetChanged();
        }
    };

}

/*
 * Shows collected cars that have not yet been checked, loaded from the collect-unchecked-list
 * endpoint into a generic NetJSONAdapter. Simple fields are bound by key-to-view mappings. The
 * title mapping's fix hook also fills the status tag, the mileage and plate-date line, and the
 * price for each row. Tapping a row opens CarDetailNoPicActivity with that row's sell_service_id
 * and status and records a step. Every successful load records a step too, and refresh() lets the
 * host reload the list once the view exists.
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

/**
 *    未被展示的fragment
 */
public class NoShowFragment extends Fragment {
    private NetRefreshAndMoreListView listV;
    private View view;
    public NetJSONAdapter adapter;
    int car_id;
    TextView statusT;
    String phone;
    /**
     * Any message sent to this handler only redraws the list from the adapter's current rows.
     */
    Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            adapter.notifyDataSetChanged();
        }
    };

    /**
     * Creates the instance on the first call; every later call returns that same object.
     */
    public static NoShowFragment getInstance() {
        if (null == noShowFragment) {
            noShowFragment = new NoShowFragment();
        }
        return noShowFragment;
    }

    private static NoShowFragment noShowFragment;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.activity_buycar_list,container,false);
        // The layout has its own title bar, which is hidden so the list can sit under the host's
        // header.
        view.findViewById(R.id.layout_include_title).setVisibility(View.GONE);
        listV = (NetRefreshAndMoreListView)view.findViewById(R.id.listview);
        listV.setOnEmptyDataListener(new NetRefreshAndMoreListView.OnEmptyDataListener() {
            @Override
            public void onEmpty(boolean showeEptyView) {
                view.findViewById(R.id.empty).setVisibility(showeEptyView ?View.VISIBLE:View.GONE);
            }
        });
        listV.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1,
                                    int position, long arg3) {
                // The click position is one ahead of the adapter index, so position 1 maps to the
                // first car.
                JSONObject jo = (JSONObject)adapter.getItem(position-1);
                String  sell_service_id = JSONUtil.getString(jo, "sell_service_id");
                String  status = JSONUtil.getString(jo, "status");
                Intent intent = new Intent(getActivity(),CarDetailNoPicActivity.class);
                intent.putExtra("sell_service_id", sell_service_id);
                intent.putExtra("status", status);
                startActivity(intent);
                // The step is recorded after startActivity has been called for the detail screen.
                StepRecord.recordStep(getActivity(),"B公平价收车-车辆详情2", "");
            }
        });
        adapter = new NetJSONAdapter("http://api7.dealer-service.example/mobile/dealer/collect-unchecked-list/",
                getActivity(),
                R.layout.item_buy_car_list);
        // Turns off the request cache, so each load asks the network for the current list.
        adapter.dhnet.useCache(false);
        adapter.fromWhat("car_list");
        // Each addField maps a JSON key to a view id in item_buy_car_list. brand_logo carries the
        // extra "carpic" argument.
        adapter.addField("city",R.id.city);
        adapter.addField("brand_logo",R.id.pic,"carpic");
        adapter.addField("pub_time",R.id.date);

        adapter.addField(new FieldMap("title", R.id.carName) {
            @Override
            public Object fix(View itemV,Integer position, Object o, Object jo) {
                JSONObject json =(JSONObject) jo;
                String status = JSONUtil.getString(json, "status");
                statusT = (TextView) itemV.findViewById(R.id.status);
                // Only status "be_taken_away" shows the gray "已被抢走" tag. Every other value hides
                // it, which also clears a tag left on a reused row view.
                if(status.equals("be_taken_away")) {
                    statusT.setVisibility(View.VISIBLE);
                    statusT.setText("已被抢走");
                    statusT.setBackgroundDrawable(getActivity().getResources().getDrawable(R.drawable.gray_filler));
                } else{
                    statusT.setVisibility(View.GONE);
                }
                phone = JSONUtil.getString(json, "phone");
                String mile = JSONUtil.getString(json, "mile");
                String year =  JSONUtil.getString(json, "year");
                String month =  JSONUtil.getString(json, "month");
                // With mile 3.5, year 2015 and month 6 the text becomes "3.5万公里/2015年6月上牌".
                ViewUtil.bindView(itemV.findViewById(R.id.des), mile+"万公里/"+
                        year+"年"+
                        month+"月上牌"
                );
                // An eval_price of 12.8 is shown as "￥12.8万元".
                ViewUtil.bindView(itemV.findViewById(R.id.price), "￥"+JSONUtil.getString(json,"eval_price")+"万元");
                return o;
            }
        });
        //统计功能
        adapter.setOnTempLoadSuccess(new INetAdapter.LoadSuccessCallBack() {

            @Override
            public void callBack(Response response) {
                // Runs after each successful load and records the home-page step.
                StepRecord.recordStep(getActivity(),"B首页-公平价收车", "");
            }
        });	listV.setAdapter(adapter);
        return view;
    }

    /**
     * The adapter is created in onCreateView, so a call made before then does nothing.
     */
    public void refresh(){
        if (adapter != null) {
            adapter.refresh();
        }
    }
}

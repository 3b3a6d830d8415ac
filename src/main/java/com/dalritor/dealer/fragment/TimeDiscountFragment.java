/*
 * Lists the dealer's sale cars through TimeDiscountAdapter from the dealer-sale-car-list endpoint
 * and loads them once when the view is built. It also shows a sell-car button that opens
 * SellCarActivity, and a tapped row opens CarDetailActivity. The host can pass filter parameters
 * through setparms, which reloads with a dialog. DiscountingFragment also calls showlist(true) on
 * this fragment when a promotion runs out.
 */
package com.dalritor.dealer.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;

import com.dalritor.dealer.R;
import com.dalritor.dealer.activity.car.CarDetailActivity;
import com.dalritor.dealer.activity.tool.SellCarActivity;
import com.dalritor.dealer.adapter.TimeDiscountAdapter;

import java.util.List;
import java.util.Map;

import net.duohuo.dhroid.net.JSONUtil;
import net.duohuo.dhroid.view.NetRefreshAndMoreListView;

import org.json.JSONObject;

public class TimeDiscountFragment extends Fragment {

    private View view;
    private NetRefreshAndMoreListView listV;
    TimeDiscountAdapter timeDiscountAdapter;
    int car_id;
    private static TimeDiscountFragment discountFragment;

    /**
     * Creates the instance on the first call; onDestroy clears it so the next call builds a new
     * one.
     */
    public static TimeDiscountFragment getInstance() {
        if (null == discountFragment) {
            discountFragment = new TimeDiscountFragment();
        }
        return discountFragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.time_discount, container, false);
        listV = (NetRefreshAndMoreListView) view.findViewById(R.id.listview);
        listV.setOnEmptyDataListener(new NetRefreshAndMoreListView.OnEmptyDataListener() {
            @Override
            public void onEmpty(boolean showeEptyView) {
                view.findViewById(R.id.empty).setVisibility(showeEptyView ? View.VISIBLE : View.GONE);
            }
        });

        timeDiscountAdapter = new TimeDiscountAdapter("http://api7.dealer-service.example/mobile/dealer/dealer-sale-car-list/", getActivity(), R.layout.item_newmyshop_list);
        timeDiscountAdapter.fromWhat("car_list");
        listV.setAdapter(timeDiscountAdapter);
        // The first load runs without a dialog. The click listener is attached afterwards and only
        // reads the adapter's rows when tapped.
        showlist(false);
        listV.setOnItemClickListener(new AdapterView.OnItemClickListener() {//item的点击监听
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                // The click position is one ahead of the adapter index, so position 1 maps to the
                // first car.
                JSONObject jo = (JSONObject) timeDiscountAdapter.getItem(arg2 - 1);
                Intent it = new Intent(getActivity(), CarDetailActivity.class);
                it.putExtra("car_id", "" + JSONUtil.getInt(jo, "car_id"));
                it.putExtra("fromshop", true);
                startActivity(it);
            }
        });
        Button sellcar = (Button) view.findViewById(R.id.sellcar);
        // TradedFragment inflates the same time_discount layout but never touches this button, so
        // only this list shows it.
        sellcar.setVisibility(View.VISIBLE);
        sellcar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), SellCarActivity.class);
                startActivity(intent);
            }
        });
        return view;
    }

    /**
     * 模块化调用这个方法，把Activity的上限住的参数传过来
     * @param list
     */
    public void setparms(List<Map> list) {
        // Every map is handed to the adapter's addparams in order, and then the list reloads with
        // a dialog. An empty list just reloads. This must run after onCreateView, because the
        // adapter is created there.
        for (int i = 0; i < list.size(); i++) {
            timeDiscountAdapter.addparams(list.get(i));
        }
        showlist(true);
    }

    /**
     * false reloads with plain refresh, true through refreshDialog.
     */
    public void showlist(boolean isShowDialog) {
        if (!isShowDialog) {
            timeDiscountAdapter.refresh();
        } else {
            timeDiscountAdapter.refreshDialog();
        }
    }

    @Override
    public void onDestroy() {
        // The next shop gets a fresh fragment, so this one lets its views and activity go.
        discountFragment = null;
        super.onDestroy();
    }

}

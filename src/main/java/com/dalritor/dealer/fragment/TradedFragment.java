/*
 * Lists the dealer's sold cars through TradedAdapter from the dealer-sold-car-list endpoint, in
 * the same time_discount layout the time-discount list uses. The list loads once when the view is
 * built, and a tapped row opens CarDetailActivity. The empty placeholder follows the list's
 * empty-data reports, and onDestroy clears the shared instance.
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

import com.dalritor.dealer.R;
import com.dalritor.dealer.activity.car.CarDetailActivity;
import com.dalritor.dealer.adapter.TradedAdapter;

import net.duohuo.dhroid.net.JSONUtil;
import net.duohuo.dhroid.view.NetRefreshAndMoreListView;

import org.json.JSONObject;

//已交易fragment
public class TradedFragment extends Fragment {

    private View view;
    private NetRefreshAndMoreListView listV;
    TradedAdapter tradedAdapter;
    int car_id;
    private static TradedFragment tradedFragment;

    /**
     * Creates the instance on the first call; onDestroy clears it so the next call builds a new
     * one.
     */
    public static TradedFragment getInstance() {
        if (null == tradedFragment) {
            tradedFragment = new TradedFragment();
        }
        return tradedFragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The layout is shared with TimeDiscountFragment, and its sell-car button is left as the
        // layout defines it.
        view = inflater.inflate(R.layout.time_discount, container, false);
        listV = (NetRefreshAndMoreListView) view.findViewById(R.id.listview);

        listV.setOnEmptyDataListener(new NetRefreshAndMoreListView.OnEmptyDataListener() {
            @Override
            public void onEmpty(boolean showeEptyView) {
                view.findViewById(R.id.empty).setVisibility(showeEptyView ? View.VISIBLE : View.GONE);
            }
        });
        tradedAdapter = new TradedAdapter("http://api7.dealer-service.example/mobile/dealer/dealer-sold-car-list/", getActivity(), R.layout.item_traded_list);
        tradedAdapter.fromWhat("car_list");
        listV.setAdapter(tradedAdapter);
        // The first load runs without a dialog, before the click listener is attached.
        showlist(false);

        listV.setOnItemClickListener(new AdapterView.OnItemClickListener() {//item的点击监听
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                // The click position is one ahead of the adapter index, so position 1 maps to the
                // first sold car. car_id is passed on as a String with fromshop=true.
                JSONObject jo = (JSONObject) tradedAdapter.getItem(arg2 - 1);
                Intent it = new Intent(getActivity(), CarDetailActivity.class);
                it.putExtra("car_id", "" + JSONUtil.getInt(jo, "car_id"));
                it.putExtra("fromshop", true);
                startActivity(it);
            }
        });
        return view;
    }

    /**
     * false reloads with plain refresh, true through refreshDialog. The adapter exists only after
     * onCreateView.
     */
    public void showlist(boolean isShowDialog) {
        if (!isShowDialog) {
            tradedAdapter.refresh();
        } else {
            tradedAdapter.refreshDialog();
        }

    }

    @Override
    public void onDestroy() {
        // The next shop gets a fresh fragment, so this one lets its views and activity go.
        tradedFragment = null;
        super.onDestroy();
    }
}

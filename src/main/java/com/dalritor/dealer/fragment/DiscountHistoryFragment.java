/*
 * Shows the dealer's sale-car history as a paged network list, driven by MyshopAdapter from the
 * dealer-sale-car-list endpoint. The list view reports when it has no data, and that report shows
 * or hides the empty placeholder. All loading and row binding happen inside the adapter once it is
 * attached in onCreateView.
 */
package com.dalritor.dealer.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dalritor.dealer.R;
import com.dalritor.dealer.adapter.MyshopAdapter;

import net.duohuo.dhroid.view.NetRefreshAndMoreListView;

/**
 *  历史特买车fragment
 */
public class DiscountHistoryFragment extends Fragment {
    private View view;
    private NetRefreshAndMoreListView listV;
    private MyshopAdapter adapter ;

    private static DiscountHistoryFragment discountHistoryFragment;

    /**
     * Creates the instance on the first call and returns that same object on every later call.
     */
    public static DiscountHistoryFragment getInstance() {
        if (null == discountHistoryFragment) {
            discountHistoryFragment = new DiscountHistoryFragment();
        }
        return discountHistoryFragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.discount_his, container, false);
        listV = (NetRefreshAndMoreListView) view.findViewById(R.id.listview);
        // The list calls this with true when there are no rows to show and false otherwise, so the
        // empty view follows the data.
        listV.setOnEmptyDataListener(new NetRefreshAndMoreListView.OnEmptyDataListener() {
            @Override
            public void onEmpty(boolean showeEptyView) {
                view.findViewById(R.id.empty).setVisibility(showeEptyView ? View.VISIBLE : View.GONE);
            }
        });

        // fromWhat names the response field, car_list, that holds the rows. showNextInDialog is
        // set only after the adapter is attached to the list.
        adapter = new MyshopAdapter( "http://api7.dealer-service.example/mobile/dealer/dealer-sale-car-list/", getActivity(), R.layout.item_myshop_list);
        adapter.fromWhat("car_list");
        listV.setAdapter(adapter);
        adapter.showNextInDialog();
        return view;
    }
}

/*
 * Lists the dealer's cars currently on promotion and runs a per-second countdown over their
 * remaining time. After each load, DiscountingAdapter's rows get remain_view seeded from the
 * server's remain_time, and a Handler tick is (re)started. Each tick recomputes every row's
 * remaining seconds from the time elapsed since that load and redraws the list. When a row first
 * drops below zero, the tick switches the hosting DiscountActivity to its first page, reloads this
 * list and the TimeDiscountFragment list, and posts a notification. onDestroy stops the ticks.
 */
package com.dalritor.dealer.fragment;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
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
import android.widget.RemoteViews;

import com.dalritor.dealer.R;
import com.dalritor.dealer.activity.car.CarDetailActivity;
import com.dalritor.dealer.activity.my.DiscountActivity;
import com.dalritor.dealer.adapter.DiscountingAdapter;

import java.util.List;

import net.duohuo.dhroid.adapter.INetAdapter;
import net.duohuo.dhroid.net.JSONUtil;
import net.duohuo.dhroid.net.Response;
import net.duohuo.dhroid.view.NetRefreshAndMoreListView;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 特买中的车身fragment
 */
public class DiscountingFragment extends Fragment implements AdapterView.OnItemClickListener {

    private View view;
    private NetRefreshAndMoreListView listV;
    private DiscountingAdapter adapter;

    private static DiscountingFragment discountingFragment;
    private Handler mHandler;
    /**
     * Wall-clock milliseconds at the end of the last successful load. Every tick measures elapsed
     * time from here, so each reload restarts the countdown from the server's fresh remain_time.
     */
    private long currentTime;

    public static DiscountingFragment getInstance() {
        if (null == discountingFragment) {
            discountingFragment = new DiscountingFragment();
        }
        return discountingFragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.discounting, container, false);
        // Kept for the handler, which posts the expiry notification.
        mNotificationManager = (NotificationManager) getActivity().getSystemService(Context.NOTIFICATION_SERVICE);
        listV = (NetRefreshAndMoreListView) view.findViewById(R.id.listview);
        listV.setOnItemClickListener(this);
        listV.setOnEmptyDataListener(new NetRefreshAndMoreListView.OnEmptyDataListener() {
            @Override
            public void onEmpty(boolean showeEptyView) {
                view.findViewById(R.id.empty).setVisibility(showeEptyView ? View.VISIBLE : View.GONE);
            }
        });

        adapter = new DiscountingAdapter( "http://api7.dealer-service.example/mobile/dealer/dealer-promote-car-list/", getActivity(), R.layout.itme_deals);
        adapter.fromWhat("car_list");


        adapter.setOnLoadSuccess(new INetAdapter.LoadSuccessCallBack() {
            @Override
            public void callBack(Response response) {
                // Seeding remain_view with remain_time gives the first tick a previous value to
                // compare against. A row that already arrives negative fails the ">= 0" check and
                // never raises an expiry.
                List<JSONObject> carList = adapter.mVaules;
                for (JSONObject jsonObject : carList) {

                    long time = JSONUtil.getLong(jsonObject, "remain_time");
                    try {
                        jsonObject.put("remain_view", time);
                    } catch (JSONException e) {

                    }
                }
                currentTime = System.currentTimeMillis();
                // Removing pending ticks before scheduling keeps reloads from stacking several
                // one-second chains, because every handled tick schedules the next one.
                mHandler.removeMessages(TIME_REMAIN);
                mHandler.sendEmptyMessageDelayed(TIME_REMAIN, 1000);
            }
        });

        listV.setAdapter(adapter);
        showlist(false);
        initHandler();
        return view;
    }


    /**
     * Message id used both to post and to cancel the countdown tick.
     */
    private static final int TIME_REMAIN = 25;

    @SuppressLint("HandlerLeak")
    private void initHandler() {
        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                List<JSONObject> carList = adapter.mVaules;
                // Integer division drops partial seconds, so 2.9 s counts as 2. With remain_time
                // 3, ticks near 1, 2, 3 and 4 s give 2, 1, 0 and -1. At -1 the stored 0 is still
                // >= 0, so expiry fires once. On the next tick the stored value is -1, so it does
                // not repeat.
                long elapsedSeconds = (System.currentTimeMillis() - currentTime) / 1000;
                for (JSONObject jsonObject : carList) {
                    long remain_view = JSONUtil.getLong(jsonObject, "remain_time");
                    remain_view -= elapsedSeconds;
                    // The tick whose count first goes below zero ends the promotion, however far
                    // a late tick jumps past -1.
                    if (remain_view < 0 && JSONUtil.getLong(jsonObject, "remain_view") >= 0) {//倒计时为0后刷新我的特卖车源列表为更新车源后车源的数量

                        // The cast requires this fragment to be hosted by DiscountActivity. The
                        // reload goes through the activity's own fragment fields: this list
                        // without a dialog, the time-discount list with one.
                        DiscountActivity activity = ((DiscountActivity) getActivity());
                        activity.setCurrent(0);

                        activity.discountingFragment.showlist(false);
                        activity.timeDiscountFragment.showlist(true);

//发送通知
                        int icon = R.drawable.ic_launcher;
                        CharSequence tickerText = "您有一辆特卖车已经到期，请登陆查看";
                        long when = System.currentTimeMillis();

                        // A custom RemoteViews layout shows the icon and text. FLAG_AUTO_CANCEL
                        // removes the notification when it is tapped. The tap opens
                        // DiscountActivity, and SINGLE_TOP reuses an instance already on top.
                        android.app.Notification notification = new Notification(icon, tickerText, when);
                        RemoteViews remoteViews = new RemoteViews(getActivity().getPackageName(), R.layout.item_notification);
                        remoteViews.setImageViewResource(R.id.img, icon);
                        remoteViews.setTextViewText(R.id.txt_title, "您有一辆特卖车已经到期，请登陆查看");
                        notification.contentView = remoteViews;
                        notification.flags |= Notification.FLAG_AUTO_CANCEL;
                        Intent notificationIntent = new Intent(getActivity(), DiscountActivity.class);
                        notificationIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                                | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        PendingIntent contentIntent = PendingIntent.getActivity(getActivity(), 0, notificationIntent, 0);
                        notification.contentIntent = contentIntent;
                        // A fixed id of 0 means each new expiry replaces the previous notification
                        // instead of adding another.
                        mNotificationManager.notify(0, notification);
                        //发送完通知
                    }
                    try {
                        // Storing the recomputed value both feeds the next tick's below-zero check
                        // and gives the adapter the number it shows after notifyDataSetChanged.
                        jsonObject.put("remain_view", remain_view);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                adapter.notifyDataSetChanged();
                // The tick reschedules itself. The chain ends only when removeMessages runs in
                // onDestroy, or is replaced by a reload's fresh chain.
                mHandler.sendEmptyMessageDelayed(TIME_REMAIN, 1000);
            }
        };
    }

    @Override
    public void onDestroy() {
        if (null != mHandler) {
            mHandler.removeMessages(TIME_REMAIN);
        }
        // The next shop gets a fresh fragment, so this one lets its views and activity go.
        discountingFragment = null;
        super.onDestroy();
    }

    /**
     * true reloads through refreshDialog, false through plain refresh. The adapter exists only
     * after onCreateView.
     */
    public void showlist(boolean isShowDialog) {
        if (isShowDialog) {
            adapter.refreshDialog();
        } else {
            adapter.refresh();
        }
    }

    private NotificationManager mNotificationManager;

    @Override
    public void onItemClick(AdapterView<?> arg0, View arg1,
                            int arg2, long arg3) {
        // The click position is one ahead of the adapter index, so position 1 maps to the first
        // car.
        JSONObject jo = (JSONObject) adapter.getItem(arg2 - 1);
        Intent it = new Intent(getActivity(), CarDetailActivity.class);
        // car_id is read as an int and passed on as a String, together with fromshop=true.
        it.putExtra("car_id", "" + JSONUtil.getInt(jo, "car_id"));
        it.putExtra("fromshop", true);
        startActivity(it);
    }
}

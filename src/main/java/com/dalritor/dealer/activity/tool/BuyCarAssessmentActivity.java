/*
 * Fetches the buy-side valuation for the car held in AssessmentData and shows its prices for four
 * condition grades, one ViewPager page each. A row of tabs is kept in step with the pager.
 * initView builds the four pages from one layout, wires the pager and tabs, starts the request and
 * highlights the first tab. When the request succeeds, getData fills each page with the buy,
 * private and cpo prices found under "car_prices".
 */
package com.dalritor.dealer.activity.tool;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalritor.dealer.R;
import com.dalritor.dealer.activity.DealerBaseActivity;
import com.dalritor.dealer.adapter.SimplePageAdapter;
import com.dalritor.dealer.data.AssessmentData;

import net.duohuo.dhroid.net.DhNet;
import net.duohuo.dhroid.net.JSONUtil;
import net.duohuo.dhroid.net.NetTask;
import net.duohuo.dhroid.net.Response;
import net.duohuo.dhroid.util.ViewUtil;

import org.json.JSONObject;

public class BuyCarAssessmentActivity extends DealerBaseActivity {

    ViewPager pager;

    SimplePageAdapter pagerAdapter;

    LinearLayout tabV;

    LayoutInflater mLayoutInflater;
    View excelView, goodView, fairView, badView;
    /**
     * Number of pages and tabs; initTab and setTab assume the tab layout holds this many tab views
     * at even child positions.
     */
    public int tabcount = 4;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sell_car_assess);
    }

    @Override
    public void initView() {
        setTitle("买车估值");
        mLayoutInflater = LayoutInflater.from(self);
        excelView = mLayoutInflater.inflate(R.layout.assessment_buy_result_inpager, null);
        goodView = mLayoutInflater.inflate(R.layout.assessment_buy_result_inpager, null);
        fairView = mLayoutInflater.inflate(R.layout.assessment_buy_result_inpager, null);
        badView = mLayoutInflater.inflate(R.layout.assessment_buy_result_inpager, null);
        pager = (ViewPager) findViewById(R.id.pager_sellcarassess);
        // Page order is excellent, good, fair, bad, so tab index i selects the i-th of these.
        pagerAdapter = new SimplePageAdapter(excelView, goodView, fairView, badView);
        pager.setAdapter(pagerAdapter);
        pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                // Swiping moves the tab highlight; tab clicks do the reverse in initTab.
                setTab(position);
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {

            }

            @Override
            public void onPageScrollStateChanged(int arg0) {

            }
        });
        tabV = (LinearLayout) findViewById(R.id.tab);
        initTab();

        // The request finishes later behind a dialog, so setTab(0) highlights the first tab at
        // once while the pages still show their blank layout.
        getData();
        setTab(0);
    }

    private void getData() {
        AssessmentData data = AssessmentData.getInstance();

        // Every query value comes from the AssessmentData that AssessmentActivity filled, and
        // intent is fixed to "buy" here.
        DhNet net = new DhNet("http://api.dealer-eval.example/mobile/dealer/get-eval-data/");
        net.addParam(
                "brand",
                data.getBrandSlug());
        net.addParam(
                "model",
                data.getModelSlug());
        net.addParam("model_detail",
                data.getModelDetailSlug());
        net.addParam("year",
                data.getYear());
        net.addParam("month",
                data.getMonth());
        net.addParam("mile",
                data.getMile());
        net.addParam("city",
                data.getCity());
        net.addParam("intent", "buy");
        net.doGetInDialog(new NetTask(self) {
            @Override
            public void doInUI(Response response, Integer transfer) {
                // On failure nothing is bound, and the pages keep their blank layout.
                if (response.isSuccess()) {
                    JSONObject jo = response.jSONFrom("car_prices");
                    // Each grade object under "car_prices" goes to the page of the same name; the
                    // call order does not matter because each call targets its own view.
                    bindView(excelView, JSONUtil.getJSONObject(jo, "excellent"));
                    bindView(fairView, JSONUtil.getJSONObject(jo, "fair"));
                    bindView(goodView, JSONUtil.getJSONObject(jo, "good"));
                    bindView(badView, JSONUtil.getJSONObject(jo, "bad"));
                }
            }
        });
    }

    public void bindView(View v, JSONObject jo) {
        // Each price is shown with the 万元 unit (ten thousand yuan) appended to the server text, so
        // "12.5" becomes "12.5万元".
        ViewUtil.bindView(v.findViewById(R.id.dealer_price), JSONUtil.getString(jo, "buy") + "万元");
        ViewUtil.bindView(v.findViewById(R.id.personal_price), JSONUtil.getString(jo, "private") + "万元");
        ViewUtil.bindView(v.findViewById(R.id.cpo_price), JSONUtil.getString(jo, "cpo") + "万元");

    }

    private void initTab() {
        for (int i = 0; i < tabcount; i++) {
            final int position = i;
            // Tabs sit at child indices 0, 2, 4 and 6; the odd children between them are skipped.
            TextView textT = (TextView) tabV.getChildAt(
                    i * 2).findViewById(R.id.text);
            textT.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    // setTab is also called directly, so the highlight updates even when the pager
                    // is already on that page and onPageSelected does not fire.
                    pager.setCurrentItem(position);
                    setTab(position);
                }
            });

        }

    }

    private void setTab(int tab) {
        for (int i = 0; i < tabcount; i++) {
            TextView textT = (TextView) tabV.getChildAt(
                    i * 2).findViewById(R.id.text);
            // Only the selected tab gets the blue background with white text; all others reset to
            // white with black text, so no earlier highlight remains.
            if (tab == i) {
                textT.setBackgroundColor(getResources().getColor(R.color.btn_blue));
                textT.setTextColor(getResources().getColor(R.color.white));
            } else {
                textT.setBackgroundColor(getResources().getColor(R.color.white));
                textT.setTextColor(getResources().getColor(R.color.text_black));
            }
        }
    }
}

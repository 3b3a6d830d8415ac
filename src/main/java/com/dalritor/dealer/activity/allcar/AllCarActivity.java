/*
 * Lists individual sellers' cars for the current city from a paged JSON search and lets the user
 * narrow it by brand, price, age and sort order. The search parameters live on mJsonAdapter:
 * initView seeds all of them, the drop-down list's item click rewrites price, year and sort, and
 * onActivityResult rewrites brand, model or city, each followed by a reload. A single drop-down
 * list serves the price, age and sort tabs. onClick refills that list and sets screenType, which
 * tells the item click which label list a position indexes. Brand and city are chosen in separate
 * activities that are started for a result.
 */
package com.dalritor.dealer.activity.allcar;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dalritor.dealer.DealerApplication;
import com.dalritor.dealer.R;
import com.dalritor.dealer.activity.DealerBaseActivity;
import com.dalritor.dealer.activity.car.CarDetailActivity;
import com.dalritor.dealer.activity.category.CategoryActivity;
import com.dalritor.dealer.activity.main.CityActivity;
import com.dalritor.dealer.util.DealerUtil;
import com.dalritor.dealer.util.StepRecord;

import java.util.ArrayList;
import java.util.List;

import net.duohuo.dhroid.adapter.FieldMap;
import net.duohuo.dhroid.adapter.NetJSONAdapter;
import net.duohuo.dhroid.adapter.PSAdapter;
import net.duohuo.dhroid.net.JSONUtil;
import net.duohuo.dhroid.view.NetRefreshAndMoreListView;

import org.json.JSONObject;

public class AllCarActivity extends DealerBaseActivity implements View.OnClickListener {

    NetRefreshAndMoreListView mRefreshListView;
    NetJSONAdapter mJsonAdapter;
    private LinearLayout mCloseScreen;
    ImageView orderI;
    TextView orderT;
    View orderV;
    // 打开关闭菜单
    ImageView brandI;
    TextView brandT;
    View brandV;
    ImageView priceI;
    TextView priceT;
    View priceV;
    ImageView ageI;
    TextView ageT;
    View ageV;
    private ListView xListView;
    PSAdapter carListMenuAdapter;
    private List<String> ageList = new ArrayList<String>();
    private List<String> priceList = new ArrayList<String>();
    private List<String> orderList = new ArrayList<String>();
    private RelativeLayout mScreenLayout;
    /**
     * At most one of these three flags is true at a time; it records which tab's menu is open, so
     * a second tap on that tab closes the menu instead of reopening it.
     */
    private boolean isShowMenuPrice = false;
    private boolean isShowMenuAge = false;
    private boolean isShowMenuOrder = false;
    /**
     * 1 means price, 2 age and 3 sort, and the brand tab sets it to 0. The menu's item click
     * treats any value other than 1 or 2 as sort.
     */
    private int screenType = 0;
    private final int REQUEST_BRAND = 2;

    /**
     * Filled from the brand picker's result; only the two slugs are sent as search parameters.
     */
    public String mBrandSlug = "", mBrandName = "", mModelSlug = "", mModelName = "", mYear = "";
    /**
     * Min-max range text sent as the price parameter, empty for no limit.
     */
    public String mPriceChoice = "";
    public String mAgeChoice = "";
    /**
     * Sort key sent to the server: price, -price, -time or mile, or empty for the default order.
     */
    public String mSort = "";
    private final int REQUEST_CITY_FRAGMENT = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // DealerBaseActivity.setContentView calls initView, so all views, listeners and the
        // adapter are set up from here.
        setContentView(R.layout.activity_all_car);
    }

    @Override
    public void initView() {
        setTitle("全网个人车源");

        // The right title text shows the current city and opens the city picker, but only once the
        // application reports its data ready; otherwise it shows a toast.
        setRightAction(DealerApplication.getInstance().getCurrentCity(), new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                if (DealerApplication.getInstance().getReady()) {
                    Intent it = new Intent(self, CityActivity.class);
                    it.putExtra("needProvince", false);
                    startActivityForResult(it, REQUEST_CITY_FRAGMENT);
                } else {
                    showToast("数据未加载成功,请检查网络是否连接!");
                }
            }
        });

        mRefreshListView = (NetRefreshAndMoreListView) findViewById(R.id.listview);

        mRefreshListView.setOnEmptyDataListener(new NetRefreshAndMoreListView.OnEmptyDataListener() {

            @Override
            public void onEmpty(boolean showeEptyView) {
                findViewById(R.id.empty).setVisibility(showeEptyView ? View.VISIBLE : View.GONE);
            }
        });
        mRefreshListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
                // The list view's position runs one ahead of the adapter index, so position - 1
                // reads the matching JSON item: row 1 maps to item 0.
                JSONObject jo = (JSONObject) mJsonAdapter.getItem(position - 1);

                Intent it = new Intent(self, CarDetailActivity.class);
                it.putExtra("car_id", JSONUtil.getString(jo, "car_id"));
                startActivity(it);
                StepRecord.recordStep(self, "B全网个人车源-车辆详情", "");
            }
        });


        mJsonAdapter = new NetJSONAdapter("http://api.carsearch.example/mobile/buy/car/search/", self, R.layout.item_personal_car_list);
        // Every filter parameter is registered up front with an empty value, so later addparam
        // calls only replace values.
        mJsonAdapter.addparam("source", "personal");
        mJsonAdapter.addparam("city", DealerApplication.getInstance().getCurrentCity());
        mJsonAdapter.addparam("brand", "");
        mJsonAdapter.addparam("model", "");
        mJsonAdapter.addparam("price", "");
        mJsonAdapter.addparam("year", "");
        mJsonAdapter.addparam("sort", "");
        mJsonAdapter.addparam("mile", "");
        // fromWhat names the response key that holds the car array, and each addField binds one
        // JSON key to a view in the row layout.
        mJsonAdapter.fromWhat("car_list");
        mJsonAdapter.addField("title", R.id.tv_title_car);
        mJsonAdapter.addField("thumbnail", R.id.pic, "carpic");
        mJsonAdapter.addField(new FieldMap("mile", R.id.tv_mile_run) {
            @Override
            public Object fix(View itemV, Integer position, Object cur, Object jo) {

                // The row fixers append units to the raw values: a mile value of 3.5 shows as
                // 3.5万公里, a price of 12 as ￥12万元, and a year of 2015 as 2015年上牌.
                return cur + "万公里";
            }
        });
        mJsonAdapter.addField(new FieldMap("price", R.id.tv_price) {
            @Override
            public Object fix(View itemV, Integer position, Object cur, Object jo) {

                return "￥" + cur + "万元";
            }
        });
        mJsonAdapter.addField(new FieldMap("year", R.id.tv_time_publish) {
            @Override
            public Object fix(View itemV, Integer position, Object cur, Object jo) {

                return cur + "年上牌";
            }
        });

        mRefreshListView.setAdapter(mJsonAdapter);
        // Triggers the first load once the adapter is attached to the list.
        mJsonAdapter.showNextInDialog();

        brandV = findViewById(R.id.brand_layout);
        priceV = findViewById(R.id.price_layout);
        ageV = findViewById(R.id.age_layout);
        orderV = findViewById(R.id.order_layout);
        brandT = (TextView) findViewById(R.id.brand_txt);
        priceT = (TextView) findViewById(R.id.price_txt);
        ageT = (TextView) findViewById(R.id.age_txt);
        orderT = (TextView) findViewById(R.id.order_txt);
        brandI = (ImageView) findViewById(R.id.brand_img);
        priceI = (ImageView) findViewById(R.id.price_img);
        ageI = (ImageView) findViewById(R.id.age_img);
        orderI = (ImageView) findViewById(R.id.order_img);

        // The three label lists come from DealerUtil. The item click indexes whichever one
        // screenType names, so the menu must be filled from that same list.
        ageList = DealerUtil.getAgeList();
        priceList = DealerUtil.getPriceList();
        orderList = DealerUtil.getSortList();

        mCloseScreen = (LinearLayout) findViewById(R.id.close_screen);
        mScreenLayout = (RelativeLayout) findViewById(R.id.screen_layout);
        xListView = (ListView) findViewById(R.id.xListView);

        carListMenuAdapter = new PSAdapter(self, R.layout.item_car_list_menu_list);
        carListMenuAdapter.addField(new FieldMap("name", R.id.txt) {

            @Override
            public Object fix(View itemV, Integer position, Object cur, Object jo) {
                // The menu rows hold plain strings, so the whole item is shown as its text rather
                // than a name field.
                return jo + "";
            }
        });
        xListView.setAdapter(carListMenuAdapter);

        mScreenLayout.setVisibility(View.GONE);

        // 筛选菜单的点击事件
        xListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
                // 价格筛选
                if (screenType == 1) {
                    // Labels become a min-max range in 万. 不限 clears the filter, 3万元以内 becomes 0-3
                    // and 50万以上 becomes 50-32000. Any other label keeps the text before its last
                    // 万, so a label like 5-8万 yields 5-8.
                    String price = priceList.get(position);
                    if (price.equals("不限")) {
                        mPriceChoice = "";
                    } else if (price.equals("3万元以内")) {
                        mPriceChoice = "0-3";
                    } else if (price.equals("50万以上")) {
                        mPriceChoice = "50-32000";
                    } else {
                        int index = price.lastIndexOf("万");
                        mPriceChoice = price.substring(0, index);
                    }
                    priceI.setBackgroundResource(R.drawable.icon_down_tips_foucs);
                    priceT.setText(price);
                } else if (screenType == 2) {
                    // 车龄筛选
                    String age = ageList.get(position);
                    // DealerUtil.getCarYear turns the age label into the value sent as the year
                    // parameter.
                    mAgeChoice = DealerUtil.getCarYear(age);
                    ageI.setBackgroundResource(R.drawable.icon_down_tips_foucs);
                    ageT.setText(age);
                } else // 排序筛选
                {
                    String sort = orderList.get(position);
                    // Apart from the three labels matched here, any other label sorts by mileage.
                    if (sort.equals("价格升序"))
                        mSort = "price";
                    else if (sort.equals("价格降序"))
                        mSort = "-price";
                    else if (sort.equals("最新鲜"))
                        mSort = "-time";
                    else
                        mSort = "mile";
                    orderI.setBackgroundResource(R.drawable.icon_down_tips_foucs);
                    orderT.setText(sort);
                }
                // Picking an item closes the menu and clears every open flag, so the next tab tap
                // opens its menu again.
                isShowMenuPrice = false;
                isShowMenuAge = false;
                isShowMenuOrder = false;
                mScreenLayout.setVisibility(View.GONE);
                // All three menu filters are resent together, so a new choice keeps the earlier
                // price, age and sort picks.
                mJsonAdapter.addparam("price", mPriceChoice);
                mJsonAdapter.addparam("year", mAgeChoice);
                mJsonAdapter.addparam("sort", mSort);
                // Reloads the list with the updated parameters.
                mJsonAdapter.refreshDialog();
            }
        });

        brandV.setOnClickListener(this);
        priceV.setOnClickListener(this);
        ageV.setOnClickListener(this);
        orderV.setOnClickListener(this);
        mCloseScreen.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        // The colours are resolved on each click: blue marks the active tab's text and black the
        // others.
        int selectWordColor = getResources().getColor(R.color.text_blue);
        int defaultWordColor = getResources().getColor(R.color.text_black);
        switch (v.getId()) {
            case R.id.brand_layout:
                // The brand picker needs the application data loaded; until then the tap only
                // shows a toast.
                if (!DealerApplication.getInstance().getReady()) {
                    Toast.makeText(self, "数据加载中。", Toast.LENGTH_SHORT).show();
                    return;
                }
                intent = new Intent();
                intent.setClass(self, CategoryActivity.class);
                intent.putExtra("needModelDetailFragment", false);
                intent.putExtra("isNotNeedDetail", true);

                // The picked brand and model come back in onActivityResult under REQUEST_BRAND.
                startActivityForResult(intent, REQUEST_BRAND);


                // Opening the brand picker closes any open menu and resets screenType to 0.
                screenType = 0;
                isShowMenuPrice = false;
                isShowMenuAge = false;
                isShowMenuOrder = false;
                mScreenLayout.setVisibility(View.GONE);

                break;
            case R.id.price_layout:
                // A second tap on the open price tab closes the menu and resets only this tab's
                // arrow and text colour.
                if (isShowMenuPrice) {
                    isShowMenuOrder = false;
                    isShowMenuAge = false;
                    isShowMenuPrice = false;
                    priceI.setBackgroundResource(R.drawable.icon_down_tips_default);
                    mScreenLayout.setVisibility(View.GONE);
                    priceT.setTextColor(defaultWordColor);
                    break;
                }
                // The shared adapter's values are replaced with this tab's labels and the adapter
                // is reattached, so item-click positions line up with priceList.
                carListMenuAdapter.mVaules.clear();
                carListMenuAdapter.addAll(priceList);
                xListView.setAdapter(carListMenuAdapter);
                mScreenLayout.setVisibility(View.VISIBLE);
                isShowMenuPrice = true;
                isShowMenuAge = false;
                isShowMenuOrder = false;

                priceT.setTextColor(selectWordColor);
                ageT.setTextColor(defaultWordColor);
                orderT.setTextColor(defaultWordColor);
                brandT.setTextColor(defaultWordColor);

                // Makes the item click read priceList.
                screenType = 1;

                priceI.setBackgroundResource(R.drawable.icon_down_tips_foucs);
                ageI.setBackgroundResource(R.drawable.icon_down_tips_default);
                orderI.setBackgroundResource(R.drawable.icon_down_tips_default);
                brandI.setBackgroundResource(R.drawable.icon_down_tips_default);
                break;

            case R.id.age_layout:
                // A second tap on the open age tab closes the menu and resets only this tab's
                // arrow and text colour.
                if (isShowMenuAge) {
                    isShowMenuOrder = false;
                    isShowMenuAge = false;
                    isShowMenuPrice = false;
                    ageI.setBackgroundResource(R.drawable.icon_down_tips_default);
                    mScreenLayout.setVisibility(View.GONE);
                    ageT.setTextColor(defaultWordColor);
                    break;
                }
                carListMenuAdapter.mVaules.clear();
                carListMenuAdapter.addAll(ageList);
                xListView.setAdapter(carListMenuAdapter);
                mScreenLayout.setVisibility(View.VISIBLE);
                isShowMenuAge = true;
                isShowMenuPrice = false;
                isShowMenuOrder = false;

                // Makes the item click read ageList.
                screenType = 2;

                ageT.setTextColor(selectWordColor);
                priceT.setTextColor(defaultWordColor);
                orderT.setTextColor(defaultWordColor);
                brandT.setTextColor(defaultWordColor);

                priceI.setBackgroundResource(R.drawable.icon_down_tips_default);
                ageI.setBackgroundResource(R.drawable.icon_down_tips_foucs);
                orderI.setBackgroundResource(R.drawable.icon_down_tips_default);
                brandI.setBackgroundResource(R.drawable.icon_down_tips_default);
                break;

            case R.id.order_layout:
                // A second tap on the open sort tab closes the menu and resets only this tab's
                // arrow and text colour.
                if (isShowMenuOrder) {
                    isShowMenuOrder = false;
                    isShowMenuAge = false;
                    isShowMenuPrice = false;
                    orderI.setBackgroundResource(R.drawable.icon_down_tips_default);
                    mScreenLayout.setVisibility(View.GONE);
                    orderT.setTextColor(defaultWordColor);
                    break;
                }
                carListMenuAdapter.mVaules.clear();
                carListMenuAdapter.addAll(orderList);
                xListView.setAdapter(carListMenuAdapter);
                mScreenLayout.setVisibility(View.VISIBLE);
                isShowMenuOrder = true;
                isShowMenuAge = false;
                isShowMenuPrice = false;
                // Any screenType other than 1 or 2 makes the item click read orderList.
                screenType = 3;

                orderT.setTextColor(selectWordColor);
                ageT.setTextColor(defaultWordColor);
                priceT.setTextColor(defaultWordColor);
                brandT.setTextColor(defaultWordColor);

                priceI.setBackgroundResource(R.drawable.icon_down_tips_default);
                ageI.setBackgroundResource(R.drawable.icon_down_tips_default);
                brandI.setBackgroundResource(R.drawable.icon_down_tips_default);
                orderI.setBackgroundResource(R.drawable.icon_down_tips_foucs);
                break;
            // Hides the menu and clears the isShowMenu flags, so the next tap on a tab opens it.
            case R.id.close_screen:
                isShowMenuPrice = false;
                isShowMenuAge = false;
                isShowMenuOrder = false;
                mScreenLayout.setVisibility(View.GONE);
                break;
            default:
                break;
        }
    }

    /**
     * 重写这个方法，获取返回数据
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Bundle bundle;
        super.onActivityResult(requestCode, resultCode, data);
        // A picker that returns without RESULT_OK leaves all filters and labels unchanged.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case REQUEST_BRAND: // 返回筛选的品牌车系车型

                    bundle = data.getExtras();

                    mBrandSlug = bundle.getString("brandSlug");
                    mModelSlug = bundle.getString("modelSlug");
                    mBrandName = bundle.getString("brandName");
                    mModelName = bundle.getString("modelName");

                    mScreenLayout.setVisibility(View.GONE);

                    // Only brand and model change here; the price, year, sort and city parameters
                    // stay as last set.
                    mJsonAdapter.addparam("brand", mBrandSlug);
                    mJsonAdapter.addparam("model", mModelSlug);
                    mJsonAdapter.refreshDialog();
                    // 品牌筛选
                    if (TextUtils.isEmpty(bundle.getString("modelName"))) {
                        if (!TextUtils.isEmpty(bundle.getString("brandName"))) {
                            brandT.setText(bundle.getString("brandName"));
                        } else {
                            brandT.setText("不限品牌");
                        }

                    } else {
                        brandT.setText(bundle.getString("modelName"));
                    }

                    int selectWordColor = getResources().getColor(R.color.text_blue);
                    int defaultWordColor = getResources().getColor(R.color.text_black);

                    // The brand tab is styled as active and the other three are reset, matching
                    // how the menu tabs mark their own selection.
                    brandI.setBackgroundResource(R.drawable.icon_down_tips_foucs);
                    priceI.setBackgroundResource(R.drawable.icon_down_tips_default);
                    ageI.setBackgroundResource(R.drawable.icon_down_tips_default);
                    orderI.setBackgroundResource(R.drawable.icon_down_tips_default);

                    brandT.setTextColor(selectWordColor);
                    priceT.setTextColor(defaultWordColor);
                    ageT.setTextColor(defaultWordColor);
                    orderT.setTextColor(defaultWordColor);

                    break;

                case REQUEST_CITY_FRAGMENT:
                    String city = data.getExtras().getString("city");
                    // A new city is applied only when one is returned and the device runs API
                    // level 11 or later; otherwise the title text and the search keep the old
                    // city.
                    if (city != null && (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)) {
                        setRightText(city);
                        mJsonAdapter.addparam("city", city);
                        // This reload uses refresh, while the filter changes use refreshDialog.
                        mJsonAdapter.refresh();
                    }
                    break;
            }
        }
    }

}

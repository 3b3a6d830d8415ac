/*
 * Looks up the vehicle access standard for a city and shows the city, DVM, emission standard and
 * details from the server's "standard" object. The starting city is the current city in the
 * app-wide CityData, and it is queried at once when it is not empty. A city picked in CityActivity
 * only changes the selection; the lookup runs again when the query button is pressed. A failed
 * response shows its message and hides the result panel.
 */
package com.dalritor.dealer.activity.tool;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalritor.dealer.DealerApplication;
import com.dalritor.dealer.R;
import com.dalritor.dealer.activity.DealerBaseActivity;
import com.dalritor.dealer.activity.main.CityActivity;
import com.dalritor.dealer.data.CityData;
import com.dalritor.dealer.util.StepRecord;

import net.duohuo.dhroid.net.DhNet;
import net.duohuo.dhroid.net.NetTask;
import net.duohuo.dhroid.net.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class AccessToCityActivity extends DealerBaseActivity {

    private TextView cityView;
    private TextView dvmView;
    private TextView emissionView;
    private TextView detialView;
    private TextView cityPick;
    private Button query;
    private String city;
    private RelativeLayout city_layout;
    private CityData mCityData;
    /**
     * Request code passed to CityActivity. onActivityResult does not check it and acts only on the
     * result code.
     */
    private static final int REQUEST_CITY = 0;
    View result_layoutV;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_access_to_city);

    }

    @Override
    public void initView() {
        setTitle("准入标准查询");
        mCityData = DealerApplication.getInstance().getCityData();
        cityPick = (TextView) findViewById(R.id.city_pick);
        cityPick.setText(mCityData.mCurrentCity);
        city = mCityData.mCurrentCity;
        query = (Button) findViewById(R.id.query);
        cityView = (TextView) findViewById(R.id.city);
        dvmView = (TextView) findViewById(R.id.dvm);
        emissionView = (TextView) findViewById(R.id.emisson_standard);
        detialView = (TextView) findViewById(R.id.standard_details);
        city_layout = (RelativeLayout) findViewById(R.id.city_layout);
        result_layoutV = findViewById(R.id.result_layout);
        // With no current city, nothing is queried until the user presses the query button.
        if (!city.equals("")) {
            loadInfo();
        }
        setQueryListener();
        setCityPickListener();
    }

    private void setCityPickListener() {
        city_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(AccessToCityActivity.this, CityActivity.class);
                // 第二个参数是请求码，可以根据业务需求自己编号
                startActivityForResult(intent, REQUEST_CITY);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any RESULT_OK result is read as a city pick and must carry a "city" extra. It only
        // updates the label and city field, without starting a query.
        switch (resultCode) {
            case RESULT_OK:
                city = data.getExtras().getString("city");
                cityPick.setText(city);
                break;
            default:
                break;
        }
    }

    private void setQueryListener() {
        query.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadInfo();
            }
        });
    }

    /**
     * Sends the selected city as the "city" parameter to the access-standard endpoint and fills
     * the views in doInUI.
     */
    public void loadInfo() {
        DhNet net = new DhNet("http://api.dealer-app.example/mobile/access-standard/");
        net.addParam("city", city);
        net.doGetInDialog(new NetTask(self) {

            @Override
            public void doInUI(Response response, Integer transfer) {
                if (response.isSuccess()) {
                    try {
                        JSONObject json = response.jSON();
                        // The panel is made visible before parsing. If a field is missing, the
                        // JSONException leaves the panel shown with only some views filled.
                        result_layoutV.setVisibility(View.VISIBLE);
                        JSONObject standard = json.getJSONObject("standard");
                        cityView.setText(standard.getString("city"));
                        dvmView.setText(standard.getString("DVM"));
                        detialView.setText(standard.getString("standard_details"));
                        emissionView.setText(standard.getString("emission_standard"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    showToast(response.msg);
                    result_layoutV.setVisibility(View.GONE);
                }
            }
        });
        // A step with the queried city is recorded on every call, whatever the server response
        // turns out to be.
        String params = "城市:" + city;
        StepRecord.recordStep(self, "准入标准查询", params);
    }

}

/*
 * Collects a car model, first-registration date, mileage and city for a car valuation, then opens
 * the buy or sell result screen. The chosen model comes back from CategoryActivity through
 * onActivityResult into onBrandSelceted, which also builds the date dialog and its year range. The
 * city comes back from CityActivity the same way. The confirm button checks the inputs in order
 * and copies them into the shared AssessmentData instance that the result screen reads. It then
 * starts that screen and logs the step. The "type" extra picks the mode: 1 means buying, and any
 * other value means selling.
 */
package com.dalritor.dealer.activity.tool;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.dalritor.dealer.DealerApplication;
import com.dalritor.dealer.R;
import com.dalritor.dealer.activity.DealerBaseActivity;
import com.dalritor.dealer.activity.category.CategoryActivity;
import com.dalritor.dealer.activity.main.CityActivity;
import com.dalritor.dealer.data.AssessmentData;
import com.dalritor.dealer.data.CategoryData;
import com.dalritor.dealer.util.StepRecord;
import com.dalritor.dealer.view.dialog.DatePickerDialog;

import net.duohuo.dhroid.util.UserLocation;

public class AssessmentActivity extends DealerBaseActivity {

    private EditText mEdtMile;

    private TextView mTxtBrand, mTxtDate;

    private Button mBtnSure;

    private String mBrandSlug, mBrandName, mModelDetailName, mModelDetailSlug, mModelSlug, mModelName, mModelThumbnail,
            mYear, mMonth, mMile;

    private String[] mYearArray = null;

    private String[] mMonthArray = null;

    /**
     * Request code for the city picker; onActivityResult matches it to read the "city" extra.
     */
    private final int REQUEST_CITY_FRAGMENT = 1;

    /**
     * Request code for the model picker; its result extras are handed to onBrandSelceted.
     */
    private final int REQUEST_BRAND = 2;

    TextView cityT;

    /**
     * Valuation mode read from the "type" extra in initView; 1 selects buying and anything else
     * selling, which sets the title, the intent value sent and the result screen opened.
     */
    private int type = 0;

    /**
     * Built anew for each chosen model; the date field opens it only when maxyear is also set.
     */
    DatePickerDialog dateDialog;
    /**
     * Year bounds taken as strings from the model result; they are parsed to integers when handed
     * to the dialog.
     */
    String maxyear = null;
    String minyear = null;

    public static final int RESULT_EMPTY = 3;

    public CategoryData mCategoryData;
    View xingshi_layout;

    boolean showbuy;

    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.assessment_activity);
    }

    @Override
    public void initView() {
        // Defaults to 0 when the extra is absent, which gives the sell mode.
        type = getIntent().getIntExtra("type", 0);
        if (type == 1) {
            setTitle("买车估值");
        } else {
            setTitle("卖车估值");
        }
        // The action label starts as the located city; the right_text view below is then set to
        // the application's current city, and that view's text is what the confirm step sends.
        setRightAction(UserLocation.getInstance().getCity(), new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // The city picker needs the application's data loaded; until getReady() is true
                // only a toast is shown.
                if (DealerApplication.getInstance().getReady()) {
                    Intent it = new Intent(self, CityActivity.class);
                    it.putExtra("needProvince", false);
                    startActivityForResult(it, REQUEST_CITY_FRAGMENT);
                } else {
                    showToast("数据未加载成功,请检查网络是否连接!");
                }
            }
        });
        cityT = (TextView) findViewById(R.id.right_text);
        cityT.setText(DealerApplication.getInstance().getCurrentCity());
        mCategoryData = DealerApplication.getInstance().getCategoryData();
        xingshi_layout = findViewById(R.id.xingshi_layout);
        mBtnSure = (Button) findViewById(R.id.button);
        mTxtBrand = (TextView) findViewById(R.id.txt_model);
        mTxtDate = (TextView) findViewById(R.id.txt_year);
        mEdtMile = (EditText) findViewById(R.id.editText);

        mTxtBrand.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                if (!DealerApplication.getInstance().getReady()) {
                    showToast("数据未加载成功,请检查网络是否连接!");
                } else {
                    Intent intent = new Intent();
                    intent.setClass(self, CategoryActivity.class);
                    intent.putExtra("needModelDetailFragment", true);
                    startActivityForResult(intent, REQUEST_BRAND);
                }

            }
        });

        mTxtDate.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // The model label is empty or shows the placeholder "请选择" until a model is picked,
                // so no date can be chosen before that.
                if (TextUtils.isEmpty(mTxtBrand.getText().toString())
                        || mTxtBrand.getText().toString().equals("请选择")) {
                    showToast("请选择车辆型号!");

                } else if (dateDialog != null && maxyear != null) {
                    // dateDialog exists after any model pick, but maxyear stays null when the
                    // result had no year range, so that case falls to the loading toast below.
                    dateDialog.show();
                } else {
                    showToast("上牌时间数据加载中!");
                }

            }
        });
        mBtnSure.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Checks run in order: model, date, mileage present, length, then range; the first
                // one that fails shows its toast and nothing is saved.
                if (TextUtils.isEmpty(mTxtBrand.getText().toString())
                        || mTxtBrand.getText().toString().equals("请选择")) {
                    Toast.makeText(self, "请选择车辆型号!", Toast.LENGTH_SHORT).show();
                } else if (TextUtils.isEmpty(mTxtDate.getText().toString())) {
                    Toast.makeText(self, "请选择上牌时间!", Toast.LENGTH_SHORT).show();
                } else {
                    mMile = mEdtMile.getText().toString();
                    // -1 lies outside the accepted 0-100 range, so it serves as the marker for
                    // text that is not a number.
                    Double mile = Double.valueOf(-1);
                    if (TextUtils.isEmpty(mMile)) {
                        Toast.makeText(self, "请输入行驶里程!", Toast.LENGTH_SHORT).show();
                    } else if (mMile.length() > 5) {
                        Toast.makeText(self, "请输入正确的公里数，小数和整数均不能超过2位数!", Toast.LENGTH_SHORT).show();
                    } else {
                        // Text that is no number, such as a lone ".", keeps -1 and so fails the
                        // range check.
                        try {
                            mile = Double.valueOf(mMile);
                        } catch (NumberFormatException e) {
                        }
                        // Mileage is counted in units of ten thousand km, matching the message:
                        // "8.5" means 85,000 km and passes, while "150" fails.
                        if (mile < 0 || mile > 100) {
                            Toast.makeText(self, "请填写正确的行驶里程（0-100万公里）", Toast.LENGTH_SHORT).show();
                        } else {
                            // AssessmentData is a shared singleton that the result screen started
                            // below reads, so every setter has to run before startActivity.
                            AssessmentData data = AssessmentData.getInstance();
                            data.setBrandName(mBrandName);
                            data.setBrandSlug(mBrandSlug);
                            data.setMile(mMile);
                            data.setModelDetailName(mModelDetailName);
                            data.setModelDetailSlug(mModelDetailSlug);
                            data.setModelName(mModelName);
                            data.setModelSlug(mModelSlug);
                            data.setModelThumbnail(mModelThumbnail);
                            data.setMonth(mMonth);
                            data.setType(1);
                            data.setCity(cityT.getText().toString());
                            data.setCar_id("");
                            if (type == 1) {
                                data.setIntent("buy");
                            } else {
                                data.setIntent("sell");
                            }
                            data.setYear(mYear);
                            Intent it;
                            String recordTitle;
                            if (type == 1) {
                                it = new Intent(self, BuyCarAssessmentActivity.class);
                                recordTitle = "买车估值";
                            } else {
                                recordTitle = "卖车估值";
                                it = new Intent(self, SellCarAssessActivity.class);
                            }
                            // The step record is written after the result screen starts, and it
                            // uses the label texts rather than the slugs.
                            startActivity(it);
                            // 记录用户app的操作步骤
                            String pams = "车辆型号:" + mTxtBrand.getText().toString() + ";" + "行驶里程:" + mMile + ";上牌时间:"
                                    + mTxtDate.getText().toString() + ";城市:" + cityT.getText().toString();
                            StepRecord.recordStep(self, recordTitle, pams);
                        }
                    }
                }

            }
        });

    }

    /**
     * 选中车款回调
     */
    public void onBrandSelceted(Bundle bundle) {
        maxyear = null;
        minyear = null;

        // Reads the model fields from the CategoryActivity result; a missing key yields null.
        mBrandSlug = bundle.getString("brandSlug");
        mBrandName = bundle.getString("brandName");
        mModelSlug = bundle.getString("modelSlug");
        mModelName = bundle.getString("modelName");
        mModelDetailName = bundle.getString("modelDetailName");
        mModelDetailSlug = bundle.getString("modelDetailSlug");
        mModelThumbnail = bundle.getString("modelThumbnail");
        // Without a detail name the label shows only the model name; otherwise it shows the model
        // and detail names joined by a space.
        if (mModelDetailName == null) {
            mTxtBrand.setText(mModelName);
        } else {
            mTxtBrand.setText(mModelName + " " + mModelDetailName);
        }
        // Clearing the date forces a new date pick for the new model, since confirm rejects an
        // empty date.
        mTxtDate.setText("");
        // A fresh dialog for each model, limited to months 1 to 12, whose callback stores the
        // picked year and month and fills the date label.
        dateDialog = new DatePickerDialog(self);
        dateDialog.setMinMonth(1);
        dateDialog.setMaxMonth(12);
        dateDialog.setDialogCallBack(new DatePickerDialog.OnDialogCallBack() {

            @Override
            public void onSelectResult(String year, String month, String day) {

                mYear = year;
                mMonth = month;
                // The dialog may return no month; the label then shows the year followed by 年,
                // otherwise the year plus 年 and the month plus 月.
                if (TextUtils.isEmpty(month)) {// 月为空
                    mTxtDate.setText(year + "年");
                } else {
                    mTxtDate.setText(year + "年" + month + "月");
                }
            }
        });

        maxyear = bundle.getString("maxyear");
        minyear = bundle.getString("minyear");
        dateDialog.setMonthPickerVisibility(View.VISIBLE);
        // With no maxyear the range is left unset, and tapping the date field keeps showing the
        // loading toast.
        if (maxyear == null) {
            Toast.makeText(self, "没有可选的上牌时间!", Toast.LENGTH_SHORT).show();
        } else {
            // Both bounds arrive as text and are parsed here, so minyear must also be numeric
            // whenever maxyear is present.
            dateDialog.setMinYear(Integer.parseInt(minyear));
            dateDialog.setMaxYear(Integer.parseInt(maxyear));
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled returns are ignored, which leaves the current selections as they were.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
            case REQUEST_CITY_FRAGMENT:
                Bundle b1 = data.getExtras();
                String city = b1.getString("city");
                // The new city is shown only when it is present and the device runs API 11
                // (HONEYCOMB) or later.
                if (null != city && android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
                    cityT.setText(city);
                }
                break;

            case REQUEST_BRAND:
                Bundle bundle = data.getExtras();
                // Passes the whole result bundle on; onBrandSelceted lists the keys it reads.
                onBrandSelceted(bundle);

                break;
            case RESULT_EMPTY:
                break;
            default:
                break;
            }
        }
    }

    public interface OnQuickSelectListener {
        void onBrandSelect();
    }

}

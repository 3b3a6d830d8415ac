/*
 * Collects a mileage value and a brand or model chosen in CategoryActivity, then returns them to
 * the caller with RESULT_OK as the "mile", "brand" and "model" extras. The back button finishes
 * without setting a result.
 */
package com.dalritor.dealer.activity.my;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalritor.dealer.R;
import com.dalritor.dealer.activity.DealerBaseActivity;
import com.dalritor.dealer.activity.category.CategoryActivity;

public class FilterActivity extends DealerBaseActivity implements View.OnClickListener{
	
	private Button submitBtn;
	private LinearLayout backLl;
	private TextView carModelT;
	private EditText mileageEt;
	
    private final int REQUEST_BRAND = 1;

    /**
     * The slugs are what submit returns, and the names only feed the label. All four start empty,
     * so submitting without a pick sends empty strings.
     */
    public  String mBrandSlug = "";//品牌slug
    public  String mBrandName = "";
    public  String mModelSlug = "";
    public  String mModelName = "";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_filter);
	}

	@Override
	public void initView() {
		submitBtn = (Button) findViewById(R.id.submit);
		backLl = (LinearLayout) findViewById(R.id.back);
		carModelT = (TextView) findViewById(R.id.carmodel);
		mileageEt = (EditText) findViewById(R.id.mileage);
		
		submitBtn.setOnClickListener(this);
		backLl.setOnClickListener(this);
		carModelT.setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		
		case R.id.submit:
			submit();
			break;

		case R.id.back:
			finish();
			break;
			
		case R.id.carmodel:
			clickManualBrand();
			break;
			
		default:
			break;
		}
	}
	

	/**
	 * 确定
	 */
	private void submit(){
		
		// The mileage is passed on as raw text with no check, and it may be empty.
		String str_mileage = mileageEt.getText().toString();
		Intent intent =  new Intent(self,DiscountActivity.class);
	      intent.putExtra("mile", str_mileage);
	      intent.putExtra("brand",mBrandSlug);
	      intent.putExtra("model", mModelSlug);
		// setResult delivers these extras to whichever activity started this one for a result; the
		// class set on the intent starts nothing.
		setResult(RESULT_OK, intent);
		finish();
	}
	
	/**
	 * 品牌车型
	 */
	private void clickManualBrand() {

		Intent intent = new Intent();
		intent.setClass(self, CategoryActivity.class);
		intent.putExtra("needModelDetailFragment", false);
		intent.putExtra("isFromFilter",true);
		intent.putExtra("isNotNeedDetail", false);
		startActivityForResult(intent, REQUEST_BRAND);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 选择品牌
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case REQUEST_BRAND:
				Bundle bundle = data.getExtras();
	             // Bundle.getString returns null for a missing key, so these fields can become
	             // null.
	             mBrandSlug = bundle.getString("brandSlug");
				 mModelSlug = bundle.getString("modelSlug");
				 mBrandName = bundle.getString("brandName");
				 mModelName = bundle.getString("modelName");
				
				// The label uses the model name first, then the brand name, then a fixed
				// placeholder when neither is set.
				if(TextUtils.isEmpty(bundle.getString("modelName"))){
					if(!TextUtils.isEmpty(bundle.getString("brandName"))){
						carModelT.setText(bundle.getString("brandName"));
					}else{
						carModelT.setText("不限品牌");
					}
				}else{
					carModelT.setText(bundle.getString("modelName"));
				}
				break;
			}
		}
	}
}

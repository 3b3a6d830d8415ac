/*
 * Shows an about screen with two tappable rows: one places a phone call to the service number and
 * the other hands the site address to an app that can view it.
 */
package com.dalritor.dealer.activity.setting;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import com.dalritor.dealer.R;
import com.dalritor.dealer.activity.DealerBaseActivity;

public class AboutActivity extends DealerBaseActivity implements View.OnClickListener {
	View telLayout;
	View siteLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about);
	}

	@Override
	public void initView() {
		setTitle("关于");
		telLayout = findViewById(R.id.tel_layout);
		siteLayout = findViewById(R.id.site_layout);

		telLayout.setOnClickListener(this);
		siteLayout.setOnClickListener(this);
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tel_layout:
			// ACTION_CALL places the call directly rather than opening the dialer, and it needs
			// the CALL_PHONE permission; without that permission startActivity throws a
			// SecurityException.
			Intent it = new Intent(Intent.ACTION_CALL, Uri.parse("tel:400-555-0100"));
			startActivity(it);
			break;

		case R.id.site_layout:
			Intent it2 = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.usedcar-market.example"));
			startActivity(it2);
			break;
		}
	}
}

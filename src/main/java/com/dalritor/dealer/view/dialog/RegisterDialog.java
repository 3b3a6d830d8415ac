/*
 * Asks the user whether to call a fixed phone number, then either places the call or closes.
 * onCreate wires the two buttons, and onClick tells them apart by reference.
 */
package com.dalritor.dealer.view.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.dalritor.dealer.R;

public class RegisterDialog extends AlertDialog implements View.OnClickListener {
	private static final String PHONE_NUMBER = "4000000000";
    private Context mContext;
	private Button callButton, cancleButton;
	
	public RegisterDialog(Context context) {
		super(context);
		this.mContext = context;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.reg_layout);
		callButton = (Button)findViewById(R.id.call);
		cancleButton = (Button)findViewById(R.id.cancle);
		callButton.setOnClickListener(this);
		cancleButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		if (view == cancleButton) {
			dismiss();
		} else if(view == callButton) {
			dismiss();
			// ACTION_CALL places the call directly instead of opening the dialer. The dialog is
			// dismissed before the activity starts, through the context it was built with.
			Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + PHONE_NUMBER));
			mContext.startActivity(intent);
		}
	}
}

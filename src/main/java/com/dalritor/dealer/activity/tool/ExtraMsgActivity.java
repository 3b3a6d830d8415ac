/*
 * Lets the user write or edit an owner's note and returns it to the calling screen as the activity
 * result. Everything is set up in onCreate: the note field is prefilled from the "message" extra
 * when that is non-empty, and the confirm button packs the text and finishes.
 */
package com.dalritor.dealer.activity.tool;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.dalritor.dealer.R;
import com.dalritor.dealer.activity.DealerBaseActivity;

public class ExtraMsgActivity extends DealerBaseActivity {

    private EditText msgEditText;
    private Button confirmBtn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_extra_msg);
        setTitle("车主附言");
        msgEditText = (EditText) findViewById(R.id.et_msg);
        String message = getIntent().getStringExtra("message");
        if (!TextUtils.isEmpty(message)) {
            msgEditText.setText(message);
        }
        confirmBtn = (Button) findViewById(R.id.btn_confirm);
        confirmBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                String str = msgEditText.getText().toString();
                // The result goes to whichever activity started this one for a result; the
                // SellCarActivity component set on this intent does not change where it is
                // delivered.
                Intent it = new Intent(ExtraMsgActivity.this, SellCarActivity.class);
                it.putExtra("msg", str);
                // The text goes back under "msg", and an empty note is returned too.
                setResult(RESULT_OK, it);
                ExtraMsgActivity.this.finish();
            }
        });
    }

    @Override
    public void initView() {

    }

}

/*
 * Shows a progress dialog with two images animated in place and an optional message. Call
 * setContent before the first show, because onCreate runs during that first show and is the only
 * place the message is copied into the view. show starts both animations once the window exists,
 * and dismiss clears them. Both catch and ignore any exception, so neither method throws to its
 * caller.
 */
package com.dalritor.dealer.view.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalritor.dealer.R;

public class LoadingDialog extends AlertDialog {

    Context mContext;

    TextView contentV;
    String content;

    public LoadingDialog(Context context) {
        super(context);
        mContext = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_progress);

        contentV = (TextView) findViewById(R.id.content);
        // A null or empty message leaves the layout's own text in place.
        if (!TextUtils.isEmpty(content)) {
            contentV.setText(content);
        }
    }

    @Override
    public void show() {
        try {
            super.show();
            // These lookups work only after super.show, because the first show is what runs
            // onCreate and sets the content view.
            ImageView imageinV = (ImageView) findViewById(R.id.progress_in);
            Animation anim = AnimationUtils.loadAnimation(mContext, R.anim.progress_in);
            anim.setFillAfter(false);
            // One linear interpolator serves both animations, so each turns at a constant speed.
            // Fill-after is off, so neither image keeps its final transform.
            LinearInterpolator lir = new LinearInterpolator();
            anim.setInterpolator(lir);
            imageinV.startAnimation(anim);

            ImageView imageoutV = (ImageView) findViewById(R.id.progress_out);
            Animation animout = AnimationUtils.loadAnimation(mContext, R.anim.progress_out);
            animout.setFillAfter(false);
            animout.setInterpolator(lir);
            imageoutV.startAnimation(animout);
        } catch (Exception e) {
        }
    }

    @Override
    public void dismiss() {
        try {
            super.dismiss();
            findViewById(R.id.progress_in).clearAnimation();
            findViewById(R.id.progress_out).clearAnimation();
        } catch (Exception e) {
        }
    }

    public void setContent(String content) {
        this.content = content;
    }

}

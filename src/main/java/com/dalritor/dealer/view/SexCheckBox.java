/*
 * An image toggle that shows sex_boy when checked and sex_girl when unchecked. Only the
 * constructor used for XML inflation starts it checked and makes a tap flip the state and report
 * the new state to a listener, if one is set.
 */
package com.dalritor.dealer.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.dalritor.dealer.R;

public class SexCheckBox extends ImageView {

    boolean checked = false;

    OnCheckChangeListener onCheckChangeListener;

    public SexCheckBox(Context context) {
        super(context);
    }

    public SexCheckBox(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Starting checked means the view shows sex_boy before the first tap.
        setChecked(true);

        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a listener a tap only flips the state. With a listener the state changes
                // before onChange runs, so isChecked already returns the new value inside the
                // callback.
                if (onCheckChangeListener == null) {
                    setChecked(checked ? false : true);
                } else {
                    if (onCheckChangeListener != null) {
                        if (!isChecked()) {
                            setChecked(true);
                            onCheckChangeListener.onChange(SexCheckBox.this, true);
                        } else {
                            setChecked(false);
                            onCheckChangeListener.onChange(SexCheckBox.this, false);
                        }
                    }
                }
            }
        });
    }

    public boolean isChecked() {
        return checked;
    }

    /**
     * A programmatic change does not notify the listener; only taps do.
     */
    public void setChecked(boolean checked) {
        this.checked = checked;
        invalidate();

        if (checked) {
            setImageResource(R.drawable.sex_boy);
        } else {
            setImageResource(R.drawable.sex_girl);
        }
    }

    public interface OnCheckChangeListener {
        public void onChange(View v, boolean isCheck);
    }
}

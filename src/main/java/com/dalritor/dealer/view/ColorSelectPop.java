/*
 * Shows a full-screen popup with a list of color choices and hands the text of the tapped entry to
 * a listener. The constructor inflates the layout, builds a focusable PopupWindow and then calls
 * initView, which turns every child of the layout container into a choice. show anchors the popup
 * under a view. getInstance keeps one instance in a static field, so later calls reuse the first
 * context, and the listener stays registered until it is replaced.
 */
package com.dalritor.dealer.view;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dalritor.dealer.R;

public class ColorSelectPop {

    /**
     * Holds the one instance that getInstance creates and returns on every later call.
     */
    static ColorSelectPop colorSelectPop;

    View contentV, bgV;

    TextView titleT;

    public PopupWindow pop;

    Context context;

    OnCheckResult onCheckResult;

    public ColorSelectPop(Context context) {
        this.context = context;
        contentV = LayoutInflater.from(context).inflate(R.layout.color_select_pop, null);
        // The popup covers the screen, so the bg view works as a tap-to-close backdrop.
        pop = new PopupWindow(contentV, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT, true);
        // Gives the popup a background drawable so that outside touches and the back key can
        // dismiss it.
        pop.setBackgroundDrawable(new BitmapDrawable());
        pop.setOutsideTouchable(true);
        pop.setFocusable(true);
        pop.setAnimationStyle(R.style.PopupAnimation);
        initView();
    }

    public static ColorSelectPop getInstance(Context context) {
        if (colorSelectPop == null) {
            // The popup is built only on the first call; a context passed on a later call is
            // ignored.
            colorSelectPop = new ColorSelectPop(context);
        }
        return colorSelectPop;
    }

    public void initView() {
        titleT = (TextView) contentV.findViewById(R.id.title);
        titleT.setText("车辆颜色");
        bgV = contentV.findViewById(R.id.bg);
        bgV.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                pop.dismiss();
            }
        });
        final LinearLayout layout = (LinearLayout) contentV.findViewById(R.id.layout);
        // Looks up each choice's label inside that child. A child without an R.id.text view gets a
        // null label, and tapping it only closes the popup.
        for (int i = 0; i < layout.getChildCount(); i++) {
            final View childV = layout.getChildAt(i);
            final TextView text = (TextView) childV.findViewById(R.id.text);
            childV.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The label is read when the tap happens, and the popup closes whether or not
                    // a listener is set.
                    if (onCheckResult != null && text != null) {
                        onCheckResult.result(text.getText().toString());
                    }
                    pop.dismiss();
                }
            });
        }
    }

    public void show(View v) {
        pop.showAsDropDown(v);
    }

    public OnCheckResult getOnCheckResult() {
        return onCheckResult;
    }

    public void setOnCheckResult(OnCheckResult onCheckResult) {
        this.onCheckResult = onCheckResult;

    }

    public interface OnCheckResult {
        public void result(String color);
    }
}

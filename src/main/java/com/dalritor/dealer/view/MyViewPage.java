/*
 * A ViewPager subclass that passes the inflation constructor through and adds no behavior.
 */
package com.dalritor.dealer.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

public class MyViewPage extends ViewPager {

    public MyViewPage(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}

/*
 * Adds no behaviour to Gallery; the two-argument constructor is the one that layout inflation
 * calls.
 */
package com.dalritor.dealer.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Gallery;

/**
 * The image strip of the car detail screens.
 */
@SuppressWarnings("deprecation")
public class CarDetailGallery extends Gallery {

	public CarDetailGallery(Context context) {
		super(context);
	}

	public CarDetailGallery(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}

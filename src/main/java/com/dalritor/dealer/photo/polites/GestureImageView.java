/*
 * Acts as a plain ImageView: both constructors pass straight to it, and the one taking an
 * AttributeSet lets XML layouts inflate it.
 */
package com.dalritor.dealer.photo.polites;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * The image view the animations and listeners of this package act on.
 */
public class GestureImageView extends ImageView {

	public GestureImageView(Context context) {
		super(context);
	}

	public GestureImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}

/*
 * One Matrix holds the whole image transform. fitImage resets it to a centred fit whenever the
 * drawable or the size changes, the scale listener multiplies it around the pinch focus, and touch
 * moves translate it. After every pinch or pan, fixTrans pulls the translation back into range and
 * updateSides recomputes the two edge flags. saveScale is the zoom relative to the fitted size, so
 * fitWidth * saveScale is always the drawn width.
 */
package com.dalritor.dealer.view.gallery;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * An ImageView that zooms by pinching (1x to 3x) and pans while zoomed. The image is fitted into
 * the view at 1x. GalleryViewPager pages freely while the image is not zoomed, and otherwise only
 * past the edge the zoomed image sits at (onLeftSide / onRightSide).
 */
public class TouchImageView extends ImageView {

	static final float MIN_SCALE = 1f;
	static final float MAX_SCALE = 3f;

	public boolean onLeftSide = true;
	public boolean onRightSide = true;

	Matrix matrix;
	ScaleGestureDetector mScaleDetector;
	PointF last = new PointF();
	float saveScale = MIN_SCALE;
	/**
	 * Scratch array for Matrix.getValues, reused so touch events do not allocate one each time.
	 */
	float[] m = new float[9];
	int viewWidth, viewHeight;
	/**
	 * The image size at 1x after fitting, in view pixels; the zoomed sizes are these times
	 * saveScale.
	 */
	float fitWidth, fitHeight;

	public TouchImageView(Context context) {
		super(context);
		init(context);
	}

	public TouchImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		matrix = new Matrix();
		setScaleType(ScaleType.MATRIX);
		mScaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {

			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				float factor = detector.getScaleFactor();
				// The new total zoom is clamped first, and the factor actually applied is then
				// recomputed from it. For example, at 2.5x a gesture factor of 1.6 would give 4x,
				// which is clamped to 3x, so the matrix is scaled by 1.2.
				float scale = Math.max(MIN_SCALE, Math.min(MAX_SCALE, saveScale * factor));
				factor = scale / saveScale;
				saveScale = scale;
				// Scaling about the focus point keeps the image point under the fingers in place.
				matrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
				fixTrans();
				return true;
			}
		});
	}

	/** True when the image is not zoomed, so the pager may page. */
	public boolean pagerCanScroll() {
		return saveScale <= MIN_SCALE;
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		super.setImageDrawable(drawable);
		// Called from ImageView's constructor too, before matrix exists.
		if (matrix != null) {
			fitImage();
		}
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		viewWidth = w;
		viewHeight = h;
		fitImage();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// The detector sees every event first, which updates the isInProgress checked in the MOVE
		// case.
		mScaleDetector.onTouchEvent(event);
		PointF curr = new PointF(event.getX(), event.getY());
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
			case MotionEvent.ACTION_DOWN:
				last.set(curr);
				break;
			case MotionEvent.ACTION_MOVE:
				// There is no panning during a pinch or at 1x.
				if (!mScaleDetector.isInProgress() && saveScale > MIN_SCALE) {
					matrix.postTranslate(curr.x - last.x, curr.y - last.y);
					fixTrans();
				}
				// last is updated even when nothing is panned, so the first move after a pinch
				// ends does not jump.
				last.set(curr);
				break;
		}
		// Returning true for DOWN keeps the rest of the gesture coming to this view.
		return true;
	}

	/** Fits the image into the view, centred, at 1x. */
	private void fitImage() {
		Drawable d = getDrawable();
		// Any new drawable or size drops the zoom back to 1x.
		saveScale = MIN_SCALE;
		matrix.reset();
		// With no drawable, a zero-sized drawable or a view not measured yet, the identity matrix
		// is used and the fit size is the view size, which avoids dividing by zero.
		if (d == null || d.getIntrinsicWidth() <= 0 || d.getIntrinsicHeight() <= 0 || viewWidth == 0 || viewHeight == 0) {
			fitWidth = viewWidth;
			fitHeight = viewHeight;
			setImageMatrix(matrix);
			updateSides();
			return;
		}
		// The smaller ratio fits the whole image. For example, a 2000x1000 image in a 1080x1920
		// view scales by 0.54 to 1080x540 and is moved down by (1920-540)/2 = 690 to centre it.
		float scale = Math.min((float) viewWidth / d.getIntrinsicWidth(), (float) viewHeight / d.getIntrinsicHeight());
		fitWidth = scale * d.getIntrinsicWidth();
		fitHeight = scale * d.getIntrinsicHeight();
		matrix.setScale(scale, scale);
		matrix.postTranslate((viewWidth - fitWidth) / 2, (viewHeight - fitHeight) / 2);
		setImageMatrix(matrix);
		updateSides();
	}

	/** Keeps the zoomed image over the view: centred where it is smaller, no gap where larger. */
	private void fixTrans() {
		matrix.getValues(m);
		float transX = m[Matrix.MTRANS_X];
		float transY = m[Matrix.MTRANS_Y];
		// The content sizes come from the fit size times saveScale, the same numbers updateSides
		// uses.
		float dx = fixDelta(transX, viewWidth, fitWidth * saveScale);
		float dy = fixDelta(transY, viewHeight, fitHeight * saveScale);
		matrix.postTranslate(dx, dy);
		setImageMatrix(matrix);
		updateSides();
	}

	private float fixDelta(float trans, float viewSize, float contentSize) {
		// When the content is no larger than the view, the delta moves it to the centre whatever
		// its current offset.
		if (contentSize <= viewSize) {
			return (viewSize - contentSize) / 2 - trans;
		}
		// When the content is larger, the allowed offsets run from viewSize-contentSize to 0. For
		// example, with view 1080 and content 2160 the range is -1080..0: an offset of 30 gets a
		// delta of -30, and an offset of -1200 gets +120.
		if (trans > 0) {
			return -trans;
		}
		if (trans < viewSize - contentSize) {
			return viewSize - contentSize - trans;
		}
		return 0;
	}

	private void updateSides() {
		matrix.getValues(m);
		float transX = m[Matrix.MTRANS_X];
		float width = fitWidth * saveScale;
		// The 1-pixel slack absorbs float rounding after fixTrans, so an image pushed to an edge
		// still counts as being at it. Both flags are true when the image is no wider than the
		// view.
		onLeftSide = width <= viewWidth || transX >= -1;
		onRightSide = width <= viewWidth || transX <= viewWidth - width + 1;
	}
}

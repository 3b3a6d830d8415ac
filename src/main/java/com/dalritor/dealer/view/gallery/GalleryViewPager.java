package com.dalritor.dealer.view.gallery;

import android.content.Context;
import android.graphics.PointF;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * ViewPager that pages only when mCurrentView allows it, or when the image sits at the edge it is
 * being swiped past.
 */
public class GalleryViewPager extends ViewPager {
    public TouchImageView mCurrentView;

    PointF last;

    public GalleryViewPager(Context context) {
        super(context);
    }

    public GalleryViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /*
     * Remembers the touch point on ACTION_DOWN and returns the x/y distance
     * from it on ACTION_UP and ACTION_MOVE; returns null for all other actions.
     */
    private float[] handleMotionEvent(MotionEvent motionEvent) {
        float[] diff = null;
        // The mask strips the pointer index, so secondary-pointer down/up fall through and yield
        // null.
        switch (motionEvent.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                last = new PointF(motionEvent.getX(0), motionEvent.getY(0));
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_MOVE:
                PointF curr = new PointF(motionEvent.getX(0), motionEvent.getY(0));
                // Needs last from an earlier ACTION_DOWN. A finger moving from x=300 to x=250
                // gives diff[0] = -50, a leftward swipe.
                diff = new float[]{curr.x - last.x, curr.y - last.y};
                break;
        }
        return diff;
    }

    @Override
    public boolean onTouchEvent(MotionEvent motionEvent) {
        // handle a "virtual" up event which is left

        boolean handled = false;
        // ViewPager always gets the up, even when the branches below skip it, so a started drag
        // can settle.
        if ((motionEvent.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_UP) {
            super.onTouchEvent(motionEvent);
        }

        float[] diff = handleMotionEvent(motionEvent);
        
        // mCurrentView must be set before the first touch.
        if (mCurrentView.pagerCanScroll()) {
            handled = super.onTouchEvent(motionEvent);
        } else if (diff != null && mCurrentView.onRightSide && diff[0] < 0) {
            // if the image is on the right side, allow the viewpage to scroll to the next image
            handled = super.onTouchEvent(motionEvent);
        } else if (diff != null && mCurrentView.onLeftSide && diff[0] > 0) {
            // if the image is on the left side, allow the viewpage to scroll to the previous image
            handled = super.onTouchEvent(motionEvent);
        } else if (diff == null) {
            // A null diff covers DOWN, pointer changes and cancel. These reach ViewPager only at
            // an image edge, so a later edge swipe can start a drag.
            if (mCurrentView.onLeftSide || mCurrentView.onRightSide)
                handled = super.onTouchEvent(motionEvent);
        }

        return handled;
    }
    @Override
    public boolean onInterceptTouchEvent(MotionEvent motionEvent) {
        // handle a "virtual" up event which is left

        boolean handled = false;

        if ((motionEvent.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_UP) {
            super.onInterceptTouchEvent(motionEvent);
        }

        float[] diff = handleMotionEvent(motionEvent);
        
        if (mCurrentView.pagerCanScroll())
            try {
                handled = super.onInterceptTouchEvent(motionEvent);
            } catch (IllegalArgumentException ex) {
                // A rejected event is left to the child instead of crashing the gesture.
                ex.printStackTrace();
                handled = false;
            }
        else if (diff != null && mCurrentView.onRightSide && diff[0] < 0) {
            // if the image is on the right side, allow the viewpage to scroll to the next image
            handled = super.onInterceptTouchEvent(motionEvent);
        } else if (diff != null && mCurrentView.onLeftSide && diff[0] > 0) {
            // if the image is on the left side, allow the viewpage to scroll to the previous image
            handled = super.onInterceptTouchEvent(motionEvent);
        } else if (diff == null) {
            if (mCurrentView.onLeftSide || mCurrentView.onRightSide)
                handled = super.onInterceptTouchEvent(motionEvent);
        }

        return handled;
    }
}

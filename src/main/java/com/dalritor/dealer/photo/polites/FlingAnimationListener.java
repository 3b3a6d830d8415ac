package com.dalritor.dealer.photo.polites;

/**
 * Callback to be notified when the fling is complete, or for each move that occurs
 */
public interface FlingAnimationListener {
    /**
     * onComplete is called once, after the final tick's onMove. onMove gets per-tick offsets.
     */
    void onComplete();

    void onMove(float x, float y);
}

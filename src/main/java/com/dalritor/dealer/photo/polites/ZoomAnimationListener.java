/*
 * Callback for each zoom step's scale and point, then for completion.
 */
package com.dalritor.dealer.photo.polites;

public interface ZoomAnimationListener {
    void onZoom(float scale, float x, float y);

    void onComplete();
}

/*
 * Callback that takes one x and y value for each move.
 */
package com.dalritor.dealer.photo.polites;

public interface MoveAnimationListener {
	void onMove(float x, float y);
}

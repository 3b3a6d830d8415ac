package com.dalritor.dealer.photo.polites;

/**
 * A simple interface to represent an animation.
 */
public interface Animation {
    /**
     * Called to update the animation dependent on how much time has passed during the last tick.
     *
     * @param view     the gesture image that the animation is affecting
     * @param msPassed how much time has passed in milliseconds
     * @return whether or not the animation should continue
     */
    abstract boolean update(GestureImageView view, long msPassed);
}

package com.dalritor.dealer.photo.polites;

/**
 * A simple interface for a position listener
 */
public interface GestureImageViewListener {
    /**
     * Called when a GestureImageView position changes
     *
     * @param xPosition
     * @param yPosition
     */
    void onPosition(float xPosition, float yPosition);

    /**
     * Called when a GestureImageView scale changes
     *
     * @param scale
     */
    void onScale(float scale);

    /**
     * Called when a GestureImageView 处理侧滑事件
     *
     * @param xVelocity 横向速度
     * @param yVelocity 纵向速度
     */
    void onTouch(float xVelocity, float yVelocity);
}

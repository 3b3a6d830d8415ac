/*
 * Moves a view with decaying velocities. Each update turns velocity and elapsed milliseconds into
 * an offset. It then multiplies both velocities by factor and stops once both are at or below
 * threshold.
 */
package com.dalritor.dealer.photo.polites;

/**
 * Animates a view fling
 */
public class FlingAnimation implements Animation {
    private float velocityX;
    private float velocityY;
    private float factor = 0.95f;
    private float threshold = 10.0F;
    private FlingAnimationListener listener;

    @Override
    public boolean update(GestureImageView view, long msPassed) {

        // With velocityX 1000 and a 20 ms tick, xBy is 20 and velocityX drops to 950; the decay is
        // applied once per call, however much time passed.
        float seconds = ((float) msPassed / 1000.0F);
        float xBy = this.velocityX * seconds;
        float yBy = this.velocityY * seconds;

        this.velocityX *= factor;
        this.velocityY *= factor;

        // Continues while either speed exceeds threshold. The last tick still sends onMove
        // before onComplete.
        boolean active = Math.abs(this.velocityX) > threshold
                || Math.abs(this.velocityY) > threshold;

        if (listener != null) {
            listener.onMove(xBy, yBy);
            if (!active) {
                listener.onComplete();
            }
        }

        return active;
    }

    public void setVelocityX(float velX) {
        this.velocityX = velX;
    }

    public void setVelocityY(float velY) {
        this.velocityY = velY;
    }

    public void setFactor(float f) {
        this.factor = f;
    }

    public void setListener(FlingAnimationListener l) {
        this.listener = l;
    }
}

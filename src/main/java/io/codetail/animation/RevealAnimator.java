package io.codetail.animation;

/**
 * Object with a readable and settable reveal radius. REVEAL_RADIUS is the shared property that animates it.
 */
public interface RevealAnimator {
    public final static RevealRadius REVEAL_RADIUS = new RevealRadius();

    float getRevealRadius();
    void setRevealRadius(float radius);

}

/*
 * Float property named revealRadius that lets a property animator read and write a
 * RevealAnimator's reveal radius.
 */
package io.codetail.animation;

import com.nineoldandroids.util.FloatProperty;

public class RevealRadius extends FloatProperty<RevealAnimator> {
    public RevealRadius() {
        super("revealRadius");
    }

    @Override
    public void setValue(RevealAnimator object, float value) {
        object.setRevealRadius(value);
    }

    @Override
    public Float get(RevealAnimator object) {
        return object.getRevealRadius();
    }
}

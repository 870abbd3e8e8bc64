package io.codetail.a;

import com.nineoldandroids.util.FloatProperty;

/**
 * Animation property named "revealRadius" that forwards to the object's getter and setter.
 */
public class c_2 extends FloatProperty<a_2> {
    public c_2() {
        super("revealRadius");
    }

    @Override
    public void setValue(a_2 object, float value) {
        object.setRevealRadius(value);
    }

    @Override
    public Float get(a_2 object) {
        return object.getRevealRadius();
    }
}

package io.codetail.a;

/**
 * Object with a readable and settable reveal radius. a is the shared property that animates it.
 */
public interface a_2 {
    public final static c_2 a = new c_2();

    float getRevealRadius();
    void setRevealRadius(float radius);

}

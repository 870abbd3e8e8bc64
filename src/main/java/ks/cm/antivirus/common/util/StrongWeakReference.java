/*
 * A WeakReference whose get returns a strong field, so the value survives garbage collection until
 * clear nulls that field; it never reports or allows enqueueing.
 */
package ks.cm.antivirus.common.util;

import java.lang.ref.WeakReference;

/**
 * Implements a strong reference that is also a weak reference
 * 
 */
final class StrongWeakReference< T > extends WeakReference< T > {

    T strongRef;

    public StrongWeakReference( T referent ) {
        super( referent );
        strongRef = referent;
    }

    @Override
    public void clear() {
        strongRef = null;
    }

    @Override
    public boolean enqueue() {
        return false;
    }

    @Override
    public T get() {
        return strongRef;
    }

    @Override
    public boolean isEnqueued() {
        return false;
    }

}

package ks.cm.antivirus.cache;

import java.util.HashMap;

/** A mutable map that starts empty; null keys are allowed. */
public class EmptyDomainMap<K, V> extends HashMap<K, V> {
    public EmptyDomainMap() {
        super();
    }

    public EmptyDomainMap(int capacity) {
        super(capacity);
    }
}

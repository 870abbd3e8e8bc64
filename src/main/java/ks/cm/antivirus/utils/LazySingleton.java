package ks.cm.antivirus.utils;

/** Holds one instance, made by {@link #create()} on the first {@link #get()}. */
public abstract class LazySingleton<T> {
    private volatile T instance;

    protected abstract T create();

    public final T get() {
        T result = instance;
        if (result == null) {
            synchronized (this) {
                result = instance;
                if (result == null) {
                    instance = result = create();
                }
            }
        }
        return result;
    }
}

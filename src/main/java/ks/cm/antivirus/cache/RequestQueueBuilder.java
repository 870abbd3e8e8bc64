package ks.cm.antivirus.cache;

public class RequestQueueBuilder<T> {
    private long timeout;
    private ResponseListener<T> listener;

    /** Idle time in ms after which the worker thread stops; the next add starts a new one. */
    public RequestQueueBuilder<T> setTimeout(long timeout) {
        this.timeout = timeout;
        return this;
    }

    public RequestQueueBuilder<T> setListener(ResponseListener<T> listener) {
        this.listener = listener;
        return this;
    }

    public RequestQueue<T> build() {
        return new RequestQueue<T>(timeout, listener);
    }
}

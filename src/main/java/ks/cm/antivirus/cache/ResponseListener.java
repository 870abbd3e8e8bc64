package ks.cm.antivirus.cache;

/** Handles one queued request on the queue's worker thread. */
public interface ResponseListener<T> {
    void handle(T request);
}

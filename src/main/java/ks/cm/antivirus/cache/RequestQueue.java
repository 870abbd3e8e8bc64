/*
 * add enqueues a request and starts a worker if none is running. The worker passes each request to
 * the listener, and once the queue has stayed empty for the timeout, it clears worker and ends, so
 * the next add starts a fresh thread.
 */
package ks.cm.antivirus.cache;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Requests handled one at a time, in order, on a worker thread that quits after being idle for
 * the timeout.
 */
public class RequestQueue<T> {
    private final long timeout;
    private final ResponseListener<T> listener;
    private final LinkedBlockingQueue<T> queue = new LinkedBlockingQueue<T>();
    private Thread worker;

    RequestQueue(long timeout, ResponseListener<T> listener) {
        this.timeout = timeout;
        this.listener = listener;
    }

    public synchronized void add(T request) {
        queue.add(request);
        if (worker == null) {
            worker = new Thread("RequestQueue") {
                @Override
                public void run() {
                    work();
                }
            };
            worker.start();
        }
    }

    private void work() {
        while (true) {
            T request = null;
            try {
                // An interrupt leaves request null, which is treated like a timeout.
                request = queue.poll(timeout, TimeUnit.MILLISECONDS);
            } catch (InterruptedException ignored) {
            }
            if (request == null) {
                synchronized (this) {
                    // Rechecked under the lock that add holds: a request added just after the poll
                    // timed out keeps this thread looping instead of being left behind with worker
                    // still set.
                    if (queue.isEmpty()) {
                        worker = null;
                        return;
                    }
                }
                continue;
            }
            try {
                // A RuntimeException from the listener is printed so that one bad request doesn't
                // end the worker.
                listener.handle(request);
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
        }
    }
}

package ks.cm.antivirus.ipc;

import android.net.LocalServerSocket;
import android.net.LocalSocket;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * The host's part of a listening local socket, which Robolectric lacks: a name in this JVM with a
 * queue of connections that ShadowLocalSocket.connect hands in.
 */
@Implements(LocalServerSocket.class)
public class ShadowLocalServerSocket {
    static final Map<String, LinkedBlockingQueue<LocalSocket>> listening = new HashMap<String, LinkedBlockingQueue<LocalSocket>>();
    private String name;
    private final LinkedBlockingQueue<LocalSocket> pending = new LinkedBlockingQueue<LocalSocket>();

    @Implementation
    protected void __constructor__(String name) throws IOException {
        synchronized (listening) {
            if (listening.containsKey(name)) {
                throw new IOException("Address already in use");
            }
            this.name = name;
            listening.put(name, pending);
            listening.notifyAll();
        }
    }

    @Implementation
    protected LocalSocket accept() throws IOException {
        try {
            LocalSocket socket = pending.take();
            if (name == null) {
                socket.close();
                throw new IOException("closed");
            }
            return socket;
        } catch (InterruptedException e) {
            throw new IOException(e);
        }
    }

    @Implementation
    protected void close() {
        synchronized (listening) {
            listening.remove(name);
            name = null;
        }
        // Connections not yet accepted end, so their clients read the end of the stream.
        for (LocalSocket socket; (socket = pending.poll()) != null; ) {
            try {
                socket.close();
            } catch (IOException e) {
            }
        }
        pending.add(new LocalSocket());
    }
}

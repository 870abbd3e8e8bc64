package ks.cm.antivirus.ipc;

import android.net.LocalSocket;
import android.net.LocalSocketAddress;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.util.concurrent.LinkedBlockingQueue;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;

/**
 * The host's part of a local socket connection, which Robolectric lacks: connect waits up to
 * 200 ms for a ShadowLocalServerSocket of that name and joins the two ends with a pair of pipes.
 * It hands its end in under the same lock as close, so a closing server does not miss it.
 */
@Implements(LocalSocket.class)
public class ShadowLocalSocket {
    private InputStream in;
    private OutputStream out;

    @Implementation
    protected void connect(LocalSocketAddress address) throws IOException {
        LinkedBlockingQueue<LocalSocket> server;
        synchronized (ShadowLocalServerSocket.listening) {
            long end = System.currentTimeMillis() + 200;
            while ((server = ShadowLocalServerSocket.listening.get(address.getName())) == null
                    && System.currentTimeMillis() < end) {
                try {
                    ShadowLocalServerSocket.listening.wait(50);
                } catch (InterruptedException e) {
                    break;
                }
            }
            if (server == null) {
                throw new IOException("Connection refused");
            }
            LocalSocket peer = new LocalSocket();
            ShadowLocalSocket peerShadow = Shadow.extract(peer);
            PipedInputStream toServer = new PipedInputStream();
            PipedInputStream toClient = new PipedInputStream();
            peerShadow.in = toServer;
            peerShadow.out = new PipedOutputStream(toClient);
            out = new PipedOutputStream(toServer);
            in = toClient;
            server.add(peer);
        }
    }

    @Implementation
    protected InputStream getInputStream() {
        return in;
    }

    @Implementation
    protected OutputStream getOutputStream() {
        return out;
    }

    @Implementation
    protected void close() throws IOException {
        if (out != null) {
            out.close();
        }
    }
}

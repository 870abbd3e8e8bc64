package ks.cm.antivirus.ipc;

import android.net.LocalSocket;
import android.net.LocalSocketAddress;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Test side of the IPC socket, which Robolectric cannot open: a connection to a name reaches the
 * IpcServer listed under that name; what the client wrote is served when it reads the answer.
 */
@Implements(LocalSocket.class)
public class ShadowLocalSocket {
    public static final Map<String, IpcServer> servers = new ConcurrentHashMap<String, IpcServer>();

    private IpcServer server;
    private final ByteArrayOutputStream request = new ByteArrayOutputStream();

    @Implementation
    protected void connect(LocalSocketAddress endpoint) throws IOException {
        server = servers.get(endpoint.getName());
        if (server == null) {
            throw new IOException("connection refused");
        }
    }

    @Implementation
    protected OutputStream getOutputStream() {
        return request;
    }

    @Implementation
    protected InputStream getInputStream() throws IOException {
        ByteArrayOutputStream answer = new ByteArrayOutputStream();
        server.serve(new ByteArrayInputStream(request.toByteArray()), answer);
        return new ByteArrayInputStream(answer.toByteArray());
    }

    @Implementation
    protected void close() {
    }
}

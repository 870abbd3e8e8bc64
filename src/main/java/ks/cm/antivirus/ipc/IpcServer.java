/*
 * Listens on a named local socket on its own daemon thread and serves one connection at a time.
 * Each connection carries one call: two modified-UTF strings are read, passed to the handler, and
 * one string is written back. close stops the accept loop by clearing the shared server field.
 */
package ks.cm.antivirus.ipc;

import android.net.LocalServerSocket;
import android.net.LocalSocket;
import android.util.Log;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Server end of IpcSocket: accepts connections on the named local socket and answers each call
 * through the handler.
 */
public class IpcServer extends Thread {
    public interface Handler {
        String onCall(String method, String arg);
    }

    private final String name;
    private final Handler handler;
    private volatile LocalServerSocket server = null;

    public IpcServer(String name, Handler handler) {
        super("IpcServer:" + name);
        setDaemon(true);
        this.name = name;
        this.handler = handler;
    }

    @Override
    public void run() {
        try {
            // If the name cannot be bound, the thread ends at once and no call is ever served.
            server = new LocalServerSocket(name);
        } catch (IOException e) {
            Log.e("IpcServer", "cannot listen on " + name + ": " + e);
            return;
        }
        while (server != null) {
            try {
                LocalSocket socket = server.accept();
                try {
                    serve(socket.getInputStream(), socket.getOutputStream());
                } finally {
                    socket.close();
                }
            } catch (IOException e) {
                Log.e("IpcServer", "call failed: " + e);
            } catch (RuntimeException e) {
                // A handler that throws is logged and the loop keeps accepting, so one bad call
                // does not stop the server.
                Log.e("IpcServer", "call failed: " + e);
            }
        }
    }

    /** Answers one call: reads the name and argument IpcSocket wrote, writes the result. */
    public void serve(InputStream in, OutputStream out) throws IOException {
        DataInputStream input = new DataInputStream(in);
        String method = input.readUTF();
        String arg = input.readUTF();
        String result = handler.onCall(method, arg);
        DataOutputStream output = new DataOutputStream(out);
        // A null result is sent as the empty string, because writeUTF throws on null.
        output.writeUTF(result == null ? "" : result);
        output.flush();
    }

    public void close() {
        // The field is read once into a local and then cleared, so the run loop sees null and
        // exits after its current accept. Errors from closing are ignored.
        LocalServerSocket s = server;
        server = null;
        if (s != null) {
            try {
                s.close();
            } catch (IOException e) {
            }
        }
    }
}

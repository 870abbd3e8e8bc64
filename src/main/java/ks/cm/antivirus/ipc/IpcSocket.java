package ks.cm.antivirus.ipc;

import android.net.LocalSocket;
import android.net.LocalSocketAddress;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Client end of the local socket that DefendService's IpcServer listens on. Each call opens a
 * connection, writes the call name and its argument, and reads the answer.
 */
public class IpcSocket {
    private final String name;

    public IpcSocket(String name) {
        this.name = name;
    }

    public String call(String method, String arg) throws IOException {
        LocalSocket socket = new LocalSocket();
        try {
            socket.connect(new LocalSocketAddress(name));
            DataOutputStream out = new DataOutputStream(socket.getOutputStream());
            out.writeUTF(method);
            out.writeUTF(arg == null ? "" : arg);
            out.flush();
            return new DataInputStream(socket.getInputStream()).readUTF();
        } finally {
            socket.close();
        }
    }
}

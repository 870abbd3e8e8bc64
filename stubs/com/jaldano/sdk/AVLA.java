package com.jaldano.sdk;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.InputStream;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the native antivirus engine (libavla/libavlm): a pure-Java matcher over the
 * signature files that AvlDatabaseLoader unpacks. Each file of the database directory (except
 * "ver") holds lines "md5:HEX32&lt;TAB&gt;Name" (whole-file MD5) or "hex:BYTES&lt;TAB&gt;Name" (a byte
 * sequence found anywhere in the file); '#' starts a comment.
 */
public class AVLA {
    public static String libraryPath;

    private final Map<String, String> md5Sigs = new LinkedHashMap<String, String>();
    private final List<byte[]> patterns = new ArrayList<byte[]>();
    private final List<String> patternNames = new ArrayList<String>();

    /** Number of signatures loaded, or -1 when dbPath is no directory. */
    public synchronized int Init(String dbPath) {
        Release();
        File[] files = dbPath == null ? null : new File(dbPath).listFiles();
        if (files == null) {
            return -1;
        }
        for (File f : files) {
            if (f.isFile() && !"ver".equals(f.getName())) {
                load(f);
            }
        }
        return md5Sigs.size() + patterns.size();
    }

    private void load(File f) {
        try {
            BufferedReader r = new BufferedReader(new FileReader(f));
            String line;
            while ((line = r.readLine()) != null) {
                int tab = line.indexOf('\t');
                if (line.startsWith("#") || tab < 0) {
                    continue;
                }
                String sig = line.substring(0, tab).trim();
                String name = line.substring(tab + 1).trim();
                if (sig.startsWith("md5:")) {
                    md5Sigs.put(sig.substring(4).toLowerCase(), name);
                } else if (sig.startsWith("hex:") && sig.length() > 4 && sig.length() % 2 == 0) {
                    String hex = sig.substring(4);
                    byte[] b = new byte[hex.length() / 2];
                    for (int i = 0; i < b.length; i++) {
                        b[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
                    }
                    patterns.add(b);
                    patternNames.add(name);
                }
            }
            r.close();
        } catch (Exception e) {
            // an unreadable signature file adds nothing
        }
    }

    public synchronized int Release() {
        md5Sigs.clear();
        patterns.clear();
        patternNames.clear();
        return 0;
    }

    /** The matcher has one mode only. */
    public int SetMode(int mode) {
        return 0;
    }

    public void SetAlvmPath(String path) {
    }

    public synchronized String Scan(String path) {
        byte[] data;
        try {
            File f = new File(path);
            data = new byte[(int) f.length()];
            InputStream in = new FileInputStream(f);
            int off = 0, n;
            while (off < data.length && (n = in.read(data, off, data.length - off)) > 0) {
                off += n;
            }
            in.close();
        } catch (Exception e) {
            return null;
        }
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(data)) {
                sb.append(String.format("%02x", b & 0xff));
            }
            String name = md5Sigs.get(sb.toString());
            if (name != null) {
                return name;
            }
        } catch (Exception e) {
        }
        for (int p = 0; p < patterns.size(); p++) {
            if (indexOf(data, patterns.get(p)) >= 0) {
                return patternNames.get(p);
            }
        }
        return null;
    }

    private static int indexOf(byte[] data, byte[] pat) {
        outer:
        for (int i = 0; i + pat.length <= data.length; i++) {
            for (int j = 0; j < pat.length; j++) {
                if (data[i + j] != pat[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }
}

/*
 * Holds the whole file as an ordered map of sections, each an ordered map of keys to values. load
 * reads the file's bytes and hands them to parse, which rebuilds that map from scratch. The
 * getters read the map, and save writes it back in the same order. Because parse replaces
 * everything held before, the getters reflect the last data parsed.
 */
package ks.cm.antivirus.cache;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * INI-style config file: "[section]" lines followed by "key=value" lines. Lines starting with
 * ';' or '#' are comments. Sections and keys keep their file order.
 */
public class CfgFile {
    private static final Charset UTF8 = Charset.forName("UTF-8");

    /**
     * LinkedHashMap at both levels keeps file order for save and for the name collections.
     */
    private final Map<String, Map<String, String>> sections = new LinkedHashMap<String, Map<String, String>>();

    public boolean load(File file) {
        InputStream in = null;
        try {
            in = new FileInputStream(file);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            return parse(out.toByteArray());
        } catch (IOException e) {
            // On a read error nothing is parsed, so the sections from any earlier load stay in
            // place.
            return false;
        } finally {
            closeQuietly(in);
        }
    }

    /** Returns false when the data holds no section. */
    public boolean parse(byte[] data) {
        // Cleared before the null check, so null data leaves the object with no sections.
        sections.clear();
        if (data == null) {
            return false;
        }
        Map<String, String> current = null;
        for (String line : new String(data, UTF8).split("\r?\n")) {
            line = line.trim();
            if (line.length() == 0 || line.startsWith(";") || line.startsWith("#")) {
                continue;
            }
            // Header names are trimmed, so "[ net ]" is section "net"; a repeated header reopens
            // the existing map, and its keys merge in.
            if (line.startsWith("[") && line.endsWith("]")) {
                String name = line.substring(1, line.length() - 1).trim();
                current = sections.get(name);
                if (current == null) {
                    current = new LinkedHashMap<String, String>();
                    sections.put(name, current);
                }
            } else if (current != null) {
                int eq = line.indexOf('=');
                // Split at the first '=', so "a = b=c" gives key "a" and value "b=c"; a line with
                // no '=' or with an empty key is ignored, and a repeated key keeps the last value.
                if (eq > 0) {
                    current.put(line.substring(0, eq).trim(), line.substring(eq + 1).trim());
                }
            }
        }
        // A header with no keys still counts as a section.
        return !sections.isEmpty();
    }

    /** Writes the sections back in INI form; with sync the data is flushed to the device. */
    public boolean save(File file, boolean sync) {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, Map<String, String>> section : sections.entrySet()) {
            sb.append('[').append(section.getKey()).append("]\n");
            for (Map.Entry<String, String> kv : section.getValue().entrySet()) {
                sb.append(kv.getKey()).append('=').append(kv.getValue()).append('\n');
            }
        }
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            out.write(sb.toString().getBytes(UTF8));
            if (sync) {
                // Forces the written bytes to the device before returning, at the cost of a slower
                // save.
                out.getFD().sync();
            }
            return true;
        } catch (IOException e) {
            return false;
        } finally {
            closeQuietly(out);
        }
    }

    public Collection<String> getSectionNames() {
        // A live view of the map, so a later parse changes what it shows.
        return sections.keySet();
    }

    public Collection<String> getKeyNames(String section) {
        Map<String, String> map = sections.get(section);
        return map == null ? null : map.keySet();
    }

    public String getValue(String section, String key) {
        Map<String, String> map = sections.get(section);
        return map == null ? null : map.get(key);
    }

    private static void closeQuietly(java.io.Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (IOException ignored) {
            }
        }
    }
}

package ks.cm.antivirus.utils;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.Writer;

/**
 * Facts about a process, read from /proc/<pid>.
 */
public class ProcessHelper {

    /** The process name (first cmdline argument), or "" when unreadable. */
    public static String getProcessName(int pid) {
        try {
            FileInputStream in = new FileInputStream("/proc/" + pid + "/cmdline");
            try {
                byte[] buf = new byte[512];
                int len = in.read(buf);
                int end = 0;
                while (end < len && buf[end] != 0) {
                    end++;
                }
                return new String(buf, 0, end).trim();
            } finally {
                in.close();
            }
        } catch (IOException e) {
            return "";
        }
    }

    /** Start time in clock ticks after boot (field 22 of /proc/<pid>/stat), or -1. */
    public static long getProcessStartTime(int pid) {
        try {
            BufferedReader reader = new BufferedReader(new FileReader("/proc/" + pid + "/stat"));
            try {
                String stat = reader.readLine();
                // fields after the ")" that closes the command name start with field 3
                String[] fields = stat.substring(stat.lastIndexOf(')') + 2).split(" ");
                return Long.parseLong(fields[22 - 3]);
            } finally {
                reader.close();
            }
        } catch (Exception e) {
            return -1;
        }
    }

    public static void dumpSmaps(int pid, Writer out) throws IOException {
        BufferedReader reader = new BufferedReader(new FileReader("/proc/" + pid + "/smaps"));
        try {
            for (String line; (line = reader.readLine()) != null; ) {
                out.write(line);
                out.write('\n');
            }
        } finally {
            reader.close();
        }
    }
}

package com.jaldano.sdk;

/**
 * A virus-scan engine over a signature database directory.
 */
public interface AvlEngine {
    /** Loads the database at dbPath; below 0 on failure. */
    int init(String dbPath);

    int release();

    /** 1 normal, 3 high sensitivity. */
    int setMode(int mode);

    /** The name of what the file matched, or null. */
    String scan(String path);
}

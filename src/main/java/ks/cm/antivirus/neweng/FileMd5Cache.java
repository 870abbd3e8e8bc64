/*
 * Memoizes MD5 hex strings in two process-wide maps. Files are keyed by path and checked against
 * the file's modification time; strings are keyed by their lowercase form. Both methods
 * synchronize on the singleton. Only 32-character results are cached, so a failed hash is retried
 * on the next call.
 */
package ks.cm.antivirus.neweng;

import android.text.TextUtils;

import ks.cm.antivirus.utils.HashUtils;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class FileMd5Cache
{
    private final Map<String, Md5Entry> fileEntries;
    private final Map<String, String> stringMd5Cache;
    private static FileMd5Cache instance;

    public synchronized static FileMd5Cache getInstance()
    {
        if (instance == null)
        {
            instance = new FileMd5Cache();
        }
        return instance;
    }

    private FileMd5Cache()
    {
        fileEntries = new HashMap<String, Md5Entry>();
        stringMd5Cache = new HashMap<String, String>();
    }

    synchronized String getFileMd5(String filePath)
    {
        String md5 = null;

        if (TextUtils.isEmpty(filePath))
        {
            return md5;
        }

        boolean needCache = false;
        Md5Entry md5Entry = fileEntries.get(filePath);

        // A missing or unreadable file gives 0 here, so an existing entry is never judged stale by
        // time alone.
        long modified = getLastModified(filePath);

        // Hashes again when there is no entry, the entry has no hash, or the file changed after
        // the cached time.
        if (md5Entry == null || TextUtils.isEmpty(md5Entry.md5)
                || md5Entry.lastModified < modified)
        {
            // new
            md5Entry = new Md5Entry(this);
            md5Entry.md5 = HashUtils.md5File(new File(filePath));
            md5Entry.lastModified = modified;
            needCache = true;
        }

        // Returns null, not an empty string, for a hash that is not 32 characters, as for an empty
        // path above.
        if (TextUtils.isEmpty(md5Entry.md5) || md5Entry.md5.length() != 32)
        {
            return null;
        }

        if (needCache)
        {
            fileEntries.put(filePath, md5Entry);
        }

        md5 = md5Entry.md5;
        
        return md5;
    }

    private long getLastModified(String filePath)
    {
        long lastModified = 0;
        try
        {
            lastModified = new File(filePath).lastModified();
        } catch (Exception e)
        {
        }

        return lastModified;
    }

    public synchronized String getStringMd5(String str)
    {
        if (TextUtils.isEmpty(str))
            return "";

        // Lowercasing first means "ABC" and "abc" hash the same text and share one entry.
        String key = str.toLowerCase();

        boolean needCache = false;
        String md5Cached = stringMd5Cache.get(key);
        if (TextUtils.isEmpty(md5Cached))
        {
            md5Cached = HashUtils.md5String(key);
            needCache = true;
        }

        if (TextUtils.isEmpty(md5Cached) || md5Cached.length() != 32)
        {
            return "";
        }

        if (needCache)
        {
            stringMd5Cache.put(key, md5Cached);
        }

        return md5Cached;
    }
}

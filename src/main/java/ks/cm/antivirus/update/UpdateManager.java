/*
 * Singleton that keeps the update files in the app's files folder. init loads the stored index
 * and, in the DefendService process, hands names with a file waiting in the staging folder to
 * FileInitTask. checkForUpdate builds a new index from the server, downloads each newer file into
 * staging after an MD5 check, saves and swaps the index, then runs FileInitTask on the names it
 * fetched. resetFile and initFile swap a staged file for the installed one. context, fileDir and
 * config are shared state that init sets up.
 */
package ks.cm.antivirus.update;

import android.content.Context;
import android.content.Intent;

import com.alterel.security_qrcode.R;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import ks.cm.antivirus.cache.CfgFile;
import ks.cm.antivirus.cache.Downloader;
import ks.cm.antivirus.cache.ReportUrlBuilder;
import ks.cm.antivirus.common.util.AppStorage;
import ks.cm.antivirus.common.util.AppVersion;
import ks.cm.antivirus.main.GlobalPref;
import ks.cm.antivirus.main.MobileDubaApplication;
import ks.cm.antivirus.main.RuntimeCheck;
import ks.cm.antivirus.utils.HashUtils;
import ks.cm.antivirus.utils.UpdateFileUtils;
import ks.cm.antivirus.utils.VersionUtils;

/**
 * Keeps the update files (virus data, engine library, term and exploit databases) in the files
 * folder. checkForUpdate fetches the index from the update server, downloads each file newer than
 * the one on disk into a staging folder (MD5-checked) and FileInitTask moves it into place. The
 * server address is the setting "update_server_url" (default R.string.update_server_url).
 */
public class UpdateManager {
    /**
     * Settings key whose value replaces the built-in server address in getServerUrl.
     */
    public static final String KEY_SERVER_URL = "update_server_url";
    private static final String INDEX_FILE = "update_index";
    /**
     * Relative to fileDir, and ends in '/' so an item name can be appended directly.
     */
    private static final String STAGING_DIR = "update_new/";
    /**
     * initFile stores this file's version as the data version.
     */
    private static final String VIRUS_DB = "antiyavl.db";
    /**
     * When initFile puts this file in place, it sends the "app_leak_db_update_reload" broadcast.
     */
    private static final String EXPLOIT_DB = "exploit.db";

    private static UpdateManager sInstance;

    /**
     * Stays null until init runs, and doubles as the marker that init has run.
     */
    private Context context;
    String fileDir;
    private UpdateConfig config;

    /**
     * The constructor does no setup, so the instance needs init, or any method that calls
     * ensureInit, before its paths and index are usable.
     */
    public static synchronized UpdateManager getInstance() {
        if (sInstance == null) {
            sInstance = new UpdateManager();
        }
        return sInstance;
    }

    /** Loads the stored index; DefendService then installs files fetched but not yet in place. */
    public synchronized void init(Context ctx) {
        // Later calls change nothing, even when they come from another context.
        if (context != null) {
            return;
        }
        // Keeps the application context, so the singleton holds no reference to a shorter-lived
        // component.
        context = ctx.getApplicationContext();
        // The trailing separator lets fileDir + name form a path, for example ".../files/" +
        // "exploit.db".
        fileDir = UpdateFileUtils.withTrailingSeparator(AppStorage.getFilesDirPath(context));
        config = UpdateConfig.load(new File(fileDir + INDEX_FILE));
        if (RuntimeCheck.isDefendServiceProcess()) {
            List<String> staged = new ArrayList<String>();
            // Only items named in the stored index are checked for a staged file.
            for (String name : config.getItemNames()) {
                if (new File(fileDir + STAGING_DIR + name).exists()) {
                    staged.add(name);
                }
            }
            new FileInitTask(this, config, staged).start();
        }
    }

    /**
     * Lets the public methods work before anyone has called init, by using the application
     * instance. init checks context again under its lock.
     */
    private void ensureInit() {
        if (context == null) {
            init(MobileDubaApplication.getInstance());
        }
    }

    public void checkForUpdate() {
        ensureInit();
        String server = getServerUrl();
        CfgFile index = new CfgFile();
        // A failed download yields null. Any index that does not parse ends the check, with
        // nothing fetched and the old index kept.
        if (!index.parse(download(server + "/controller/Update.php" + ReportUrlBuilder.buildCommonParams()))) {
            return;
        }
        UpdateConfig newConfig = new UpdateConfig(index);
        List<String> fetched = new ArrayList<String>();
        new File(fileDir + STAGING_DIR).mkdirs();
        for (String name : newConfig.getItemNames()) {
            String onDisk = UpdateFileUtils.getVersionByType(
                    parseType(newConfig.getAttribute(name, "type")), getFilePath(name));
            // The server version is compared with the version read from the installed file itself,
            // not from the stored index. A result of zero or below means the server's version is
            // not newer, so the item is skipped. An item whose download failed is therefore tried
            // again on the next check.
            if (VersionUtils.compareVersions(newConfig.getAttribute(name, "version"), onDisk) <= 0) {
                continue;
            }
            byte[] data = download(server + newConfig.getAttribute(name, "path"));
            // A failed download leaves md5 null, so the item is skipped.
            String md5 = data == null ? null : HashUtils.md5Stream(new ByteArrayInputStream(data));
            // The case-insensitive compare accepts upper- or lower-case hex. Because of
            // short-circuiting, nothing reaches staging unless its hash matches, and a name goes
            // into fetched only when that write succeeds.
            if (md5 != null && md5.equalsIgnoreCase(newConfig.getAttribute(name, "md5"))
                    && write(new File(fileDir + STAGING_DIR + name), data)) {
                fetched.add(name);
            }
        }
        // init reads this saved index on the next start.
        newConfig.save(new File(fileDir + INDEX_FILE));
        // The swap holds the same lock as getFileType, so readers see either the whole old index
        // or the whole new one.
        synchronized (this) {
            config = newConfig;
        }
        new FileInitTask(this, newConfig, fetched).run();
    }

    /**
     * Any exception becomes null, which callers treat as a failed download.
     */
    private static byte[] download(String url) {
        try {
            return Downloader.download(url);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Returns false on any I/O error. The stream is closed in either case.
     */
    private static boolean write(File file, byte[] data) {
        try {
            FileOutputStream out = new FileOutputStream(file);
            try {
                out.write(data);
            } finally {
                out.close();
            }
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    /** Base address of the update and cloud-config server, without a trailing '/'. */
    public String getServerUrl() {
        ensureInit();
        String url = GlobalPref.getInstance().getString(KEY_SERVER_URL, context.getString(R.string.update_server_url));
        return url.endsWith("/") ? url.substring(0, url.length() - 1) : url;
    }

    public String getApkVersion() {
        ensureInit();
        return AppVersion.getVersionCode(context);
    }

    /** Version of the virus data installed last. */
    public String getDataVersion() {
        String version = UpdatePrefs.getVersionData();
        return version != null ? version : "0.0.0.0";
    }

    public String getPath(String fileName) {
        ensureInit();
        return fileDir + fileName;
    }

    /**
     * A null or non-numeric type attribute gives 0, because Integer.parseInt throws
     * NumberFormatException for both.
     */
    public int parseType(String type) {
        try {
            return Integer.parseInt(type);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** Removes the installed file, but only when a fetched replacement is waiting. */
    public void resetFile(String path) {
        File file = new File(path);
        // Deletes only when a staged file with the same name exists, so an installed file is never
        // removed without a replacement waiting.
        if (new File(fileDir + STAGING_DIR + file.getName()).exists()) {
            file.delete();
        }
    }

    /** Moves the fetched file into place; a new exploit database has the high-risk list rebuilt. */
    public void initFile(String name, String path) {
        File staged = new File(fileDir + STAGING_DIR + name);
        // If the rename fails, the staged file stays where it is and no prefs are touched.
        if (staged.exists() && staged.renameTo(new File(path))) {
            UpdatePrefs.recordInstallTime(name);
            if (VIRUS_DB.equals(name)) {
                // Reads the version from the file just moved into place, which getDataVersion then
                // returns.
                UpdatePrefs.setVersionData(getFileVersion(name));
            } else if (EXPLOIT_DB.equals(name)) {
                context.sendBroadcast(new Intent("app_leak_db_update_reload"));
            }
        }
    }

    /**
     * The type comes from the current index. An item the index does not name gives 0, through
     * parseType.
     */
    public synchronized int getFileType(String name) {
        return parseType(config.getAttribute(name, "type"));
    }

    /**
     * Reads the version from the file on disk, using the reader that the index's type for that
     * name selects.
     */
    public String getFileVersion(String name) {
        return UpdateFileUtils.getVersionByType(getFileType(name), getFilePath(name));
    }

    public String getFilePath(String name) {
        return getPath(name);
    }
}

/*
 * Finds pending crash dump and ANR log files, zips each kind into one archive and sends it through
 * the crash report sender on a new worker thread. uploadCrashes gates the work on a preference
 * switch and on a feedback counter and timestamp kept in GlobalPref. While fewer than three
 * counted uploads have happened, each upload needs 30 minutes since the last one and raises the
 * counter. After that, the next upload waits 24 hours and resets the counter to zero.
 * packAndUpload reuses one fixed crash.zip path in the log directory and deletes the source logs
 * only after a successful send.
 */
package ks.cm.antivirus.crash;

import android.content.Context;

import com.alterel.security.util.PackageInfoUtil;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import ks.cm.antivirus.main.GlobalPref;
import ks.cm.antivirus.main.MyCrashHandler;
import ks.cm.antivirus.utils.UpdateFileUtils;
import ks.cm.antivirus.utils.ZipUtils;

public class CrashUploader {
    /**
     * Used only to read the package version code that goes into the archive name.
     */
    private final Context context;    

    public CrashUploader(Context context) {
        this.context = context;
    }

    /**
     * Packs and uploads pending crash and ANR logs on a background thread,
     * throttled by the stored feedback count and time.
     */
    public void uploadCrashes(boolean immediately) {
        
        // When message sending is disabled, no thread is started and no log is touched.
        if (!GlobalPref.getInstance().isSendMessEnabled()) {
            return;
        }

        new Thread() {
            @Override
            public void run() {
                try {
                    // The do/while(false) block runs once and lets break jump to its end when
                    // there is nothing to send.
                    do {
                        File[] dumpFiles = MyCrashHandler.getInstance().listCrashLogs();
                        File[] anrFiles = MyCrashHandler.getInstance().listAnrLogs();
                        // A null array and an empty array both count as no files; the method stops
                        // only when both kinds are missing.
                        if (((dumpFiles == null || dumpFiles.length <= 0)) && 
                            ((anrFiles == null || anrFiles.length <= 0))) {
                            break ;
                        }
                        

                        int count = GlobalPref.getInstance().getLastBugFeedCount();
                        final long lastBugFeedTime = GlobalPref.getInstance().getLastBugFeedTime();
                        final long curTime = System.currentTimeMillis();
                        boolean upload = false;
                        // Example: with count 3 and the last upload at 10:00, a call at 09:00 next
                        // day (23 hours later) sends nothing; at 10:00 the counter drops to 0 and
                        // this upload goes ahead. Below 3, the wait is 1000*60*30 = 1,800,000 ms,
                        // that is 30 minutes.
                        if (count >= 3) {
                            if (curTime - lastBugFeedTime >= (1000 * 60 * 60 * 24)) {
                                count = 0;
                                upload = true;
                                GlobalPref.getInstance().setLastBugFeedCount(0);
                            }
                        } else if (curTime - lastBugFeedTime >= (1000 * 60 * 30)) {
                            count ++;
                            GlobalPref.getInstance().setLastBugFeedCount(count);
                            upload = true;                            
                        }

                        if (upload) {
                            // The timestamp is saved before packing, so an upload that fails or
                            // throws still starts a new waiting period.
                            GlobalPref.getInstance().setLastBugFeedTime(curTime);

                            if ((dumpFiles != null) && (dumpFiles.length > 0)) {
                                // Both kinds go through the same crash.zip path one after the
                                // other; packAndUpload deletes that file before and after each
                                // use, so the dump and ANR archives never mix.
                                packAndUpload(dumpFiles, MyCrashHandler.getInstance().getLogPath(), "dump");
                            }
                            
                            if ((anrFiles != null) && (anrFiles.length > 0)) {
                                packAndUpload(anrFiles, MyCrashHandler.getInstance().getLogPath(), "anr");
                            }
                        }
                    } while (false);
                } catch (Exception e) {
                    // upload failures are ignored
                }
            };
        }.start();
    }
    
    /**
     * Returns early on a null or empty list or a null log path; otherwise it zips the files,
     * uploads the archive under a versioned, time-stamped name, and then removes the archive.
     */
    final void packAndUpload(File[] files, String filePath, String type) {
        if ((files == null) || (files.length == 0)) {
            return;
        }

        filePath = getZipPath(filePath);
        if (filePath == null) {
            return;
        }

        File file = new File(filePath);
        // Removes any leftover archive so zipping starts from an empty file.
        file.delete();
        if (ZipUtils.zipFiles(files, file)) {
            final SimpleDateFormat sf = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US);
            final Date now = new Date();
            String collected_date = sf.format(now);
            // The name joins mobileduba, the package version code and a yyyyMMdd_HHmmss stamp with
            // triple underscores; Locale.US keeps the stamp digits in ASCII.
            final String fileName = "mobileduba"
                    + "___" + PackageInfoUtil.getVersionCode(context)
                    + "___" + collected_date + ".zip";
            if (com.drarivik.crashhandler.CrashReportSender.upload(fileName, type, file)) {
                // The source logs are deleted only when the sender reports success, so failed logs
                // stay for a later call.
                MyCrashHandler.getInstance().deleteExtraFiles(true, files);
            }
        }

        // The archive is removed whether zipping or uploading succeeded or not.
        file.delete();
    }
    
    /**
     * A null path is passed back as null, which makes packAndUpload stop; otherwise crash.zip is
     * appended after a trailing separator.
     */
    private String getZipPath(String filePath) {
        if (filePath == null) {
            return filePath;
        }

        return UpdateFileUtils.withTrailingSeparator(filePath) + "crash.zip";
    }
}

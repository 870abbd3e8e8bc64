/*
 * Keeps one process-wide table from DownloadManager download ids to AppDownloadInfoBean tasks and
 * drives each task from enqueue to install. addTask cancels any earlier task for the same package,
 * enqueues a system download into the external cache, stores it under the returned id and
 * registers two broadcast receivers. The download-complete receiver then launches the installer or
 * drops the task, and the package-added receiver calls onPackageInstalled. When every tracked task
 * reaches status 8, the receivers are unregistered and the table is cleared. Public methods that
 * touch the table are synchronized on the instance, and every private helper is reached only from
 * them.
 */
package ks.cm.antivirus.scan.appupgradehole;

import android.app.DownloadManager;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.util.LongSparseArray;
import android.text.TextUtils;
import android.util.Log;

import com.alterel.security_qrcode.R;
import com.drarivik.utils.log.DebugMode;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import ks.cm.antivirus.main.MobileDubaApplication;

/**
 * Manages download tasks, holds a queue of all tasks
 */
public class AppDownloadTaskManager
{
    private static final String TAG = AppDownloadTaskManager.class.getSimpleName();

    // 开始安装后任务的有效时间
    private static final long EXPIRY_MILLIS = TimeUnit.MILLISECONDS.convert(5, TimeUnit.MINUTES);

    /**
     * volatile so the double-checked locking in getInstance hands other threads a fully built
     * instance.
     */
    private static volatile AppDownloadTaskManager instance = null;

    // the key is the downloadId, value is the download info
    private final LongSparseArray<AppDownloadInfoBean> downloadTasks = new LongSparseArray<AppDownloadInfoBean>();
    /**
     * Fetched once in the constructor and shared with SystemDownloadCompleteReceiver through
     * getDownloadManager.
     */
    private final DownloadManager downloadManager;
    /**
     * Each receiver field is non-null only between registerReceivers and unregisterReceivers,
     * which keeps at most one registration of each.
     */
    private SystemDownloadCompleteReceiver systemDownloadReceiver;
    private PackageInstalledReceiver packageInstalledReceiver;

    /**
     * The second null check inside the lock stops two threads that both saw null from each
     * building an instance.
     */
    public static AppDownloadTaskManager getInstance()
    {
        if (null == instance)
        {
            synchronized (AppDownloadTaskManager.class)
            {
                if (null == instance)
                {
                    instance = new AppDownloadTaskManager();
                }
            }
        }
        return instance;
    }

    private AppDownloadTaskManager()
    {
        downloadManager = (DownloadManager) MobileDubaApplication.getInstance().getSystemService(
                Context.DOWNLOAD_SERVICE);
    }

    /**
     * Prunes the table as it reads: expired tasks and tasks whose downloaded file is gone are
     * removed, and the survivors are returned in key order in a new list.
     */
    public synchronized List<AppDownloadInfoBean> getValidTasks()
    {
        List<AppDownloadInfoBean> validTasks = new ArrayList<AppDownloadInfoBean>(downloadTasks.size());

        // i advances only when a task is kept, because removeAt shifts later entries down; with
        // tasks at 0, 1, 2 and index 1 invalid, the former index 2 is checked next at index 1.
        for (int i = 0; i < downloadTasks.size(); )
        {
            AppDownloadInfoBean task = downloadTasks.valueAt(i);
            if (!isTaskValid(task))
            {
                downloadTasks.removeAt(i);
                continue;
            }
            validTasks.add(task);
            ++i;
        }

        DebugMode.debug(TAG, describeTasks());

        return validTasks;
    }

    /**
     * A null task or one without a package name or URL is ignored with no change to the table or
     * receivers.
     */
    public synchronized void addTask(AppDownloadInfoBean task)
    {
        if (null == task || TextUtils.isEmpty(task.packageName) || TextUtils.isEmpty(task.downloadUrl))
        {
            DebugMode.debug(TAG, "invalid downinfo, return. " + task);
            return;
        }

        //   若下载的应用在下载任务列表中已存在，则先从下载管理器中删除原有下载任务
        cancelDownloadByPackage(task.packageName);
        // The task enters the table only when a save file can be made and enqueue succeeds.
        startDownload(task);
        registerReceivers();
        // 开始下载
        task.downloadStatus = 1;
        // The bean is the same object stored in the table, so setting its fields after
        // startDownload still updates the tracked task.
        task.downloadStartTime = System.currentTimeMillis();
        DebugMode.debug(TAG, describeTasks());
    }

    public synchronized AppDownloadInfoBean getTask(long downloadId)
    {
        return downloadTasks.get(downloadId);
    }

    public DownloadManager getDownloadManager()
    {
        return downloadManager;
    }

    /**
     * Deleting an id that is not in the table does nothing, so the download-complete receiver can
     * call this for any id.
     */
    public synchronized void removeTask(long downloadId)
    {
        DebugMode.debug(TAG, "delete download task by id: " + downloadId);
        downloadTasks.delete(downloadId);
        DebugMode.debug(TAG, describeTasks());
    }

    /**
     * 更新下载状态为安装成功, 若已全部安装则显示安装成功后的通知条, 并清空任务列表
     *
     * @return 返回成功安装的应用的下载信息, 如果不在任务列表中, 则返回 null
     */
    public synchronized AppDownloadInfoBean onPackageInstalled(String packageName)
    {
        // A null or empty name returns null without changing any task.
        if (!TextUtils.isEmpty(packageName))
        {
            AppDownloadInfoBean result = null;
            // count is taken once; the table does not change until after both loops.
            int count = downloadTasks.size();

            // 找出更新了安装状态的任务, 返回该任务的下载信息
            for (int i = 0; i < count; i++)
            {
                // Only the first task with this package is marked; addTask keeps one per package.
                AppDownloadInfoBean task = downloadTasks.valueAt(i);
                if (packageName.equals(task.packageName))
                {
                    // 安装完成
                    task.downloadStatus = 8;
                    result = task;
                    break;
                }
            }

            // 全部安装成功, 显示安装成功后的通知条
            boolean allInstalled = true;
            // An empty table leaves allInstalled true, so receivers are unregistered and the clear
            // runs even when no task matched.
            for (int i = 0; i < count; i++)
            {
                if (downloadTasks.valueAt(i).downloadStatus != 8)
                {
                    allInstalled = false;
                    break;
                }
            }

            // Here every task is in status 8, which passes both isExpired and
            // isDownloadedFileValid, so getValidTasks prunes none and the summary receives them
            // all before the clear.
            if (allInstalled)
            {
                // 注销广播接收器
                unregisterReceivers();

                // 显示安装完成后的通知条
                AppDownloadNotifier.showDownloadSummary(MobileDubaApplication.getInstance(),
                        getValidTasks());

                // 清空任务列表
                downloadTasks.clear();
            }

            DebugMode.debug(TAG, describeTasks());

            return result;
        }

        return null;
    }

    /**
     * Finds the task's id by package, then asks DownloadManager for that download's local URI;
     * returns null if the package is not tracked, the cursor is empty or the column is missing.
     */
    private String getSavePath(AppDownloadInfoBean task)
    {
        String savePath = null;
        long downloadId = findDownloadId(task);
        if (downloadId != -1)
        {
            DownloadManager.Query query = new DownloadManager.Query();
            query.setFilterById(downloadId);
            Cursor cursor = downloadManager.query(query);
            if (cursor != null && cursor.moveToFirst())
            {
                // The finally block closes the cursor on every path, including the early return
                // below.
                try
                {
                    int local_uri_pos = cursor.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI);
                    if (local_uri_pos != -1)
                    {
                        savePath = cursor.getString(local_uri_pos);
                    }
                    else
                    {
                        DebugMode.debug(TAG, "can not get COLUMN_LOCAL_URI index");
                        return savePath;
                    }
                }
                catch (Exception e)
                {
                    DebugMode.error(TAG, null, e);
                }
                finally
                {
                    cursor.close();
                }

                DebugMode.debug(TAG, "downloaded file: " + savePath);
            }
            else
            {
                DebugMode.debug(TAG, "cursor not valid");
                if (cursor != null)
                {
                    cursor.close();
                }
            }
        }
        return savePath;
    }

    /**
     * Matches by package rather than object identity, returning the key of the first entry with
     * that package; -1 means the package is not tracked.
     */
    private long findDownloadId(AppDownloadInfoBean downloadInfo)
    {
        if (null == downloadInfo || TextUtils.isEmpty(downloadInfo.packageName))
        {
            return -1;
        }

        int count = downloadTasks.size();
        for (int i = 0; i < count; ++i)
        {
            AppDownloadInfoBean downloadTask = downloadTasks.valueAt(i);
            if (downloadInfo.packageName.equals(downloadTask.packageName))
            {
                return downloadTasks.keyAt(i);
            }
        }

        return -1;
    }

    /**
     * The null checks let repeated addTask calls register each receiver only once.
     */
    private void registerReceivers()
    {
        if (null == packageInstalledReceiver)
        {
            packageInstalledReceiver = PackageInstalledReceiver.register(MobileDubaApplication
                    .getInstance());
        }
        if (null == systemDownloadReceiver)
        {
            systemDownloadReceiver = SystemDownloadCompleteReceiver.register(MobileDubaApplication
                    .getInstance());
        }
    }

    /**
     * The fields are nulled so the next addTask registers fresh receivers.
     */
    private void unregisterReceivers()
    {
        // 注销广播接收器
        PackageInstalledReceiver.unregister(MobileDubaApplication.getInstance(),
                packageInstalledReceiver);
        packageInstalledReceiver = null;
        SystemDownloadCompleteReceiver.unregister(MobileDubaApplication.getInstance(),
                systemDownloadReceiver);
        systemDownloadReceiver = null;
    }

    /**
     * isExpired runs first, so an expired task is dropped without a DownloadManager query.
     */
    private boolean isTaskValid(AppDownloadInfoBean task)
    {
        return !isExpired(task) && isDownloadedFileValid(task);
    }

    /**
     * Tasks in status 1 or 8 pass unchecked; for status 2 or 4 the file at the download's local
     * URI must exist, be a regular file and be non-empty.
     */
    private boolean isDownloadedFileValid(AppDownloadInfoBean downloadTask)
    {
        boolean isValid = true;

        // 下载完成或开始安装的任务需要校验已下载的文件
        if (2 == downloadTask.downloadStatus ||
                4 == downloadTask.downloadStatus)
        {
            String savePath = getSavePath(downloadTask);
            DebugMode.debug(TAG, "save path: " + savePath);
            if (TextUtils.isEmpty(savePath))
            {
                isValid = false;
            }
            else
            {
                // The column holds a URI string; getPath takes its path part for use with File.
                String filePath = Uri.parse(savePath).getPath();
                if (TextUtils.isEmpty(filePath))
                {
                    isValid = false;
                }
                else
                {
                    File savedFile = new File(filePath);
                    if (!savedFile.exists() || !savedFile.isFile() || savedFile.length() <= 0)
                    {
                        isValid = false;
                    }
                }
            }
        }

        return isValid;
    }

    /**
     * Only status 4 can expire; an install started 360000 ms ago gives 360000 > 300000 (five
     * minutes), so it is expired, while exactly 300000 ms is not.
     */
    private boolean isExpired(AppDownloadInfoBean task)
    {
        // 开始安装已超过5分钟则视为过期
        return 4 == task.downloadStatus &&
                System.currentTimeMillis() - task.installStartTime > EXPIRY_MILLIS;
    }

    /**
     * The task with this package is cancelled in DownloadManager and dropped from the list, so a
     * package queued again is tracked once.
     */
    private void cancelDownloadByPackage(String packageName)
    {
        int index = findTaskIndex(packageName);
        if (index >= 0)
        {
            long downloadId = downloadTasks.keyAt(index);
            // DownloadManager.remove also deletes any partly or fully downloaded file for that id.
            downloadManager.remove(downloadId);
            downloadTasks.removeAt(index);
        }
    }

    /**
     * Returns the table index, not the download id, of the first task with the package, or -1 for
     * an empty name or no match.
     */
    private int findTaskIndex(String packageName)
    {
        if (TextUtils.isEmpty(packageName))
        {
            return -1;
        }

        int count = downloadTasks.size();
        for (int i = 0; i < count; ++i)
        {
            AppDownloadInfoBean task = downloadTasks.valueAt(i);
            if (packageName.equals(task.packageName))
            {
                return i;
            }
        }

        return -1;
    }

    /**
     * Builds a request with the task's network types, a title and description from appName and a
     * destination under the external cache; when no file can be made nothing is enqueued.
     */
    private void startDownload(AppDownloadInfoBean task)
    {
        Context context = MobileDubaApplication.getInstance().getApplicationContext();

        DownloadManager.Request downloadRequest = new DownloadManager
                .Request(Uri.parse(task.downloadUrl));
        applyNetworkTypes(downloadRequest, task);

        // 下载中及下载完成后均显示通知
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            downloadRequest.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        }

        downloadRequest.setDescription(context.getString(R.string.apphole_noti_title_downloading, task.appName));
        downloadRequest.setTitle(task.appName);
        File saveFile = getDownloadFile(task, context);
        if (saveFile != null)
        {
            downloadRequest.setDestinationUri(Uri.fromFile(saveFile));
            try
            {
                // The id from enqueue becomes the table key that both receivers use to find this
                // task.
                long newDownloadId = downloadManager.enqueue(downloadRequest);
                downloadTasks.put(newDownloadId, task);
            }
            catch (Exception e)
            {
                // enqueue may throw if the download manager is unavailable
                DebugMode.debug(TAG, "enqueue task fail, url: " + task.downloadUrl);
                DebugMode.debug(TAG, Log.getStackTraceString(e));
            }
        }

    }

    /**
     * Returns <external cache>/app_download/<packageName>.apk, creating the folder if needed, or
     * null when external storage is unavailable, the folder cannot be made or the name leads
     * outside the folder.
     */
    private File getDownloadFile(AppDownloadInfoBean task, Context context)
    {
        File extFile = context.getExternalCacheDir();
        if (null == extFile)
        {
            DebugMode.debug(TAG, "unable to get external storage, abort download " + task.downloadUrl);
            return null;
        }

        File downloadDir = new File(extFile.getAbsoluteFile(), "app_download");
        if (!downloadDir.exists())
        {
            if (!downloadDir.mkdirs())
            {
                DebugMode.debug(TAG, "cannot create download dir: " + downloadDir.getAbsolutePath() +
                        " for url " + task.downloadUrl);
                return null;
            }
        }

        String fileName = task.packageName + ".apk";
        File downloadedFile = new File(downloadDir, fileName);
        // A package name with separators such as "../x" would resolve to another folder, so only a
        // file directly inside app_download is accepted.
        if (!isDirectChild(downloadDir, downloadedFile))
        {
            DebugMode.debug(TAG, "invalid file name: " + fileName + " for url " + task.downloadUrl);
            return null;
        }

        // A file left by an earlier download is deleted first; if the delete fails the same path
        // is still returned.
        if (downloadedFile.exists())
        {
            if (!downloadedFile.delete())
            {
                DebugMode.debug(TAG, "download file exist, will be renamed. " +
                        downloadedFile.getAbsolutePath());
            }
        }

        return downloadedFile;
    }

    /**
     * Compares canonical paths, so ".." segments and symlinks are resolved first; any IOException
     * counts as not a child.
     */
    private static boolean isDirectChild(File dir, File file)
    {
        try
        {
            File parent = file.getCanonicalFile().getParentFile();
            return parent != null && parent.equals(dir.getCanonicalFile());
        }
        catch (IOException e)
        {
            return false;
        }
    }

    /**
     * 使用 task 中保存的 wifi 许可标志位和 mobile 许可标志位,
     * 使得 request 中包含的 allow mobile、allow wifi 标志与 task 中保持一致
     * 若 task 中标志位为空, 则使用默认标志位: 只允许 wifi 下载
     */
    private void applyNetworkTypes(DownloadManager.Request request, AppDownloadInfoBean task)
    {
        final int wifiOrMobile = (
                DownloadManager.Request.NETWORK_WIFI |
                DownloadManager.Request.NETWORK_MOBILE
        );
        // If neither the wifi nor the mobile bit is set, as with 0, the task falls back to wifi
        // only, and the new value is written back into the task as well as the request.
        if ((task.allowedNetworkTypes & wifiOrMobile) == 0)
        {
            task.allowedNetworkTypes = DownloadManager.Request.NETWORK_WIFI;
        }

        request.setAllowedNetworkTypes(task.allowedNetworkTypes);
    }

    private String describeTasks()
    {
        return null;
    }
}

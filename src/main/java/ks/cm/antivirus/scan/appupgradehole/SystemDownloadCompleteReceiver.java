/*
 * Reacts to DownloadManager completion broadcasts for tasks tracked by AppDownloadTaskManager. For
 * each completed id it asks DownloadManager for the status and local URI. A failed download is
 * removed from the task table, while a successful one whose id is tracked is checked to contain
 * the expected package and handed to the system installer, moving the task to status 4 with
 * installStartTime set. A failed check or installer launch also removes the task.
 */
package ks.cm.antivirus.scan.appupgradehole;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.drarivik.utils.log.DebugMode;

import java.io.File;

/**
 * 监听系统下载完成事件
 */
public class SystemDownloadCompleteReceiver extends BroadcastReceiver
{
    private static final String TAG = SystemDownloadCompleteReceiver.class.getSimpleName();

    /**
     * Registered on the application context; returns null for a null context.
     */
    public static SystemDownloadCompleteReceiver register(Context context)
    {
        if (null == context) return null;

        SystemDownloadCompleteReceiver receiver = new SystemDownloadCompleteReceiver();
        IntentFilter filter = new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
        context.getApplicationContext().registerReceiver(receiver, filter);
        return receiver;
    }

    public static void unregister(Context context, SystemDownloadCompleteReceiver receiver)
    {
        if (null != context && null != receiver)
        {
            context.getApplicationContext().unregisterReceiver(receiver);
        }
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
        //下载完成会收到该广播消息， 如果文件没有下载成功，移除任务信息。
        DebugMode.debug(TAG, intent.getAction());
        if (DownloadManager.ACTION_DOWNLOAD_COMPLETE.equals(intent.getAction()))
        {
            AppDownloadTaskManager taskManager = AppDownloadTaskManager.getInstance();
            DownloadManager downloadManager = taskManager.getDownloadManager();

            // Defaults to 0 when the broadcast carries no id extra.
            long downloadId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0L);
            // 如果文件不是下载成功，则从任务列表中删除，如果文件下载成功，则进行安装
            String saveFilePath = getSavePathIfDownloadSucceed(downloadManager, downloadId);

            // An empty path covers failed downloads, missing rows and unreadable columns alike;
            // removeTask on an untracked id changes nothing.
            if (TextUtils.isEmpty(saveFilePath))
            {
                // 下载没有成功, 移除任务信息
                taskManager.removeTask(downloadId);
            }
            else
            {
                // 此处判断系统返回的 downloadId 在任务列表中是否存在
                // 这样可以确保当前下载的任务是由本模块启动的
                AppDownloadInfoBean bean = taskManager.getTask(downloadId);
                // Ids not in the table were not enqueued by the task manager or were already
                // dropped, so the file is left alone.
                if (bean == null)
                {
                    DebugMode.debug(TAG, "downloadId not found in download manager, " +
                            "maybe other app's download task, ignored,  file save path: "
                            + saveFilePath);
                }
                else
                {
                    // && short-circuits, so the installer starts only after the archive's package
                    // name matches the task.
                    if (isArchiveOfPackage(context, saveFilePath, bean.packageName)
                            && installPackage(context, saveFilePath))
                    {
                        // 开始安装
                        bean.downloadStatus = 4;
                        bean.installStartTime = System.currentTimeMillis();
                    }
                    else
                    {
                        taskManager.removeTask(downloadId);
                    }
                }
            }
        }
    }

    /**
     * 检查下载的安装包的包名是否与任务中的包名一致
     */
    private boolean isArchiveOfPackage(Context context, String downloadedPackagePath, String packageName)
    {
        if (TextUtils.isEmpty(packageName))
        {
            return false;
        }
        // A string with no scheme is used as a plain path; otherwise the URI's path part is used.
        Uri uri = Uri.parse(downloadedPackagePath);
        String filePath = (uri.getScheme() == null) ? downloadedPackagePath : uri.getPath();
        if (TextUtils.isEmpty(filePath))
        {
            return false;
        }
        try
        {
            // getPackageArchiveInfo parses the APK file without installing it and gives null for a
            // file it cannot parse; an exception also counts as no match.
            PackageInfo info = context.getPackageManager().getPackageArchiveInfo(filePath, 0);
            return info != null && packageName.equals(info.packageName);
        }
        catch (Exception e)
        {
            DebugMode.error(TAG, "read package archive failed", e);
        }
        return false;
    }

    /**
     * 安装下载的安装包
     * @return 是否成功启动安装器
     */
    private boolean installPackage(Context context, String downloadedPackagePath) {
        DebugMode.debug(TAG, "start install package: " + downloadedPackagePath);

        Intent it = new Intent(Intent.ACTION_VIEW);
        Uri uri = Uri.parse(downloadedPackagePath);
        // A bare path is turned into a file URI so the installer intent always carries a scheme.
        if (uri.getScheme() == null)
        {
            uri = Uri.fromFile(new File(downloadedPackagePath));
        }

        it.setDataAndType(uri, "application/vnd.android.package-archive");
        // NEW_TASK is needed because the receiver's context is not an Activity.
        it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        it.addCategory(Intent.CATEGORY_DEFAULT);

        // 加入try catch，避免启动安装器时抛出异常而crash
        try {
            // resolveActivity gives null when no app handles the intent, so startActivity is
            // skipped; true means only that the installer was launched, not that installation
            // finished.
            ComponentName cn = it.resolveActivity(context.getPackageManager());
            if (cn != null) {
                context.startActivity(it);
                return true;
            }
        } catch (Exception e) {
            DebugMode.error(TAG, "launch package installer failed", e);
        }

        return false;
    }

    /**
     * 如果文件下载成功，则返回文件的本地 URI，否则返回 null
     */
    private String getSavePathIfDownloadSucceed(DownloadManager downloadManager, long downloadId)
    {
        // Returns the local URI string only when the download's row exists, its status is
        // STATUS_SUCCESSFUL and the local URI column is present; every other case returns null.
        DownloadManager.Query query = new DownloadManager.Query();
        query.setFilterById(downloadId);
        Cursor cursor = downloadManager.query(query);

        String savePath = null;
        if (cursor != null && cursor.moveToFirst())
        {
            // The finally block closes the cursor even on the early returns inside this try.
            try
            {
                int status_pos = cursor.getColumnIndex(DownloadManager.COLUMN_STATUS);
                if (status_pos != -1)
                {
                    int status = cursor.getInt(status_pos);
                    if (DownloadManager.STATUS_SUCCESSFUL != status)
                    {
                        DebugMode.debug(TAG, "download not succeed, status: " + status);
                        return savePath;
                    }
                    else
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
                }
                else
                {
                    DebugMode.debug(TAG, "can not get COLUMN_STATUS index");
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
            return savePath;
        }

        return savePath;
    }
}

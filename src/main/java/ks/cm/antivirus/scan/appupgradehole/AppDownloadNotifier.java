/*
 * Starts a summary text from a task list: the first app's name, then a comma-joined second name
 * when there is more than one; a null or empty list returns at once.
 */
package ks.cm.antivirus.scan.appupgradehole;

import android.content.Context;

import java.util.List;

public class AppDownloadNotifier
{

    public static void prepare()
    {
    }

    public static void showDownloadSummary(Context context, List<AppDownloadInfoBean> tasks)
    {
        if (null == tasks || tasks.size() <= 0)
        {
            return;
        }

        prepare();

        int taskCount = tasks.size();
        StringBuilder appListMsgBuilder =
                new StringBuilder(tasks.get(0).appName);
        if (taskCount > 1)
        {
            appListMsgBuilder.append("\u3001").append(tasks.get(1).appName);
        }
    }
}

/*
 * Singleton that reports an app as adware to the remote data service. When the app also carries
 * privacy risk types, it saves a privacy rule with those types switched on. reportAdware marks the
 * result locally first. Only while connected does it register the package remotely, record flags
 * in GlobalPref and encode the updated privacy record for saving. setFlagBit turns each risk type
 * value into the matching rule flag.
 */
package ks.cm.antivirus.neweng;

import android.content.Context;
import android.os.RemoteException;

import ks.cm.antivirus.main.GlobalPref;
import ks.cm.antivirus.neweng.scandb.ScanDbManager;
import ks.cm.antivirus.remotedata.RemoteDataManager;

/**
 * 应用扫描结果管理器，提供上报广告应用等接口。
 *
 */
public class ApkResultManager
{

    private ApkResultManager(Context context)
    {
        resultStore =  ApkResultStore.getInstance(context);
        remoteData = RemoteDataManager.getInstance();
        scanDb = ScanDbManager.getInstance(context);
    }

    private static ApkResultManager     instance;

    private ApkResultRepository        resultStore;
    private RemoteDataManager    remoteData;
    private ScanDbManager               scanDb;

    /**
     * The first caller's context builds the instance; contexts passed on later calls are ignored.
     */
    public static ApkResultManager getInstance(Context context)
    {
        if (instance == null)
        {
            instance = new ApkResultManager(context);
        }
        return instance;
    }

    /**
     * Each case value is a single bit, and only an exact match sets a flag to 1 or 0. Combined or
     * unknown values fall to default and change nothing. r.privacyData must be non-null.
     */
    private void setFlagBit(ApkResultImpl r, int bit, boolean value)
    {
        int flag = value ? 1 : 0;
        switch (bit)
        {
        case 1:
            r.privacyData.rule.locationFlag = flag;
            break;
        case 16:
            r.privacyData.rule.contactFlag = flag;
            break;
        case 256:
            r.privacyData.rule.callHistoryFlag = flag;
            break;
        case 4096:
            r.privacyData.rule.smsFlag = flag;
            break;
        case 65536:
            r.privacyData.rule.identityFlag = flag;
            break;
        case 2097152:
            r.privacyData.rule.callPhoneFlag = flag;
            break;
        case 4194304:
            r.privacyData.rule.sendSmsFlag = flag;
            break;
        case 16777216:
            r.privacyData.rule.phoneNumberFlag = flag;
            break;
        case 33554432:
            r.privacyData.rule.net2g3gFlag = flag;
            break;
        case 67108864:
            r.privacyData.rule.netWifiFlag = flag;
            break;
        default:
            break;
        }
    }

    /**
     * 上报广告
     * @param app app
     */
    public void reportAdware(ApkResultImpl app)
    {
        if (app == null) return;
        if (app.adwareData == null)
        {
            app.adwareData = new DataImpl.AdwareDataImpl();
        }
        // Set before the connection check, so the local mark holds even when nothing reaches the
        // remote service.
        app.adwareData.reported = true;
        if (this.remoteData.isConnected())
        {
            try
            {
                this.remoteData.getRemoteDataBinder().addAdwareApp(app.packageName);
                GlobalPref.getInstance().updateUnhandledAppFlag(app.packageName, 8, 2);
            } catch (RemoteException e)
            {
                // A failed remote report ends the call here, so no privacy rule is saved for this
                // app.
                return;
            }
            if (app.getPrivacyRisk() != null)
            {
                int[] flags = app.getPrivacyRisk().getTypes();
                if (flags != null && flags.length > 0)
                {
                    if (app.privacyData == null)
                    {
                        app.privacyData = new DataImpl.PriDataImpl();
                        app.privacyData.rule.packageName = app.packageName;
                        app.privacyData.rule.digest = app.digest;
                    }
                    // Example: types {16, 4096} set contactFlag and smsFlag to 1, and the other
                    // flags keep their values.
                    for (int i : flags)
                    {
                        setFlagBit(app, i, true);
                    }
                    try
                    {
                        // The record is encoded only after every flag is set, so the saved rule
                        // carries all reported types.
                        remoteData.getRemoteDataBinder().saveRule(app.packageName, app.digest, app.privacyData.getPrivacyRecord().encode());
                        GlobalPref.getInstance().updateUnhandledAppFlag(app.packageName, 4, 2);
                    } catch (RemoteException e)
                    {
                    }
                }
            }
        }
    }
}

/*
 * Fills an app's scan result with remote adware and privacy data as each result arrives from a
 * scan. Then, for results whose scan level is above zero, it starts a cloud lookup. onResult pulls
 * ApkData for the package from the remote service, copies the adware fields and rebuilds the
 * privacy rule. It keeps the latest result in a field. The cloud lookup goes through
 * ApkResultQuery with no listener, so its answer is stored and nothing else.
 */
package ks.cm.antivirus.neweng;

import android.os.RemoteException;
import android.text.TextUtils;

import ks.cm.antivirus.main.MobileDubaApplication;
import ks.cm.antivirus.privacy.rules.PrivacyRuleBuilder;
import ks.cm.antivirus.remotedata.ApkData;
import ks.cm.antivirus.remotedata.RemoteDataManager;

/**
 * 辅助类，用于获取一个应用程序的广告、隐私数据。
 *
 */
class ApkDataEnricher implements ScanCallback
{

    final ApkScanFacade owner;
    IApkResult result;

    ApkDataEnricher(ApkScanFacade scanAssistant)
    {
        this.owner = scanAssistant;
    }

    @Override
    public void onResult(final IApkResult appResult, int counter, float progress)
    {
        // Enrichment needs a non-null result, a non-empty path and a connected remote service.
        // Without them the result is still kept below and can still trigger the cloud query.
        if (appResult != null && !TextUtils.isEmpty(appResult.getPath()) &&
                RemoteDataManager.getInstance().isConnected())
        {
            try
            {
                ApkData aData = RemoteDataManager.getInstance().getRemoteDataBinder().getApkData(((ApkResultImpl) appResult).packageName);
                if (aData != null)
                {
                    ApkResultImpl apk = (ApkResultImpl)appResult;
                    // Missing holders are created first so the copies below never write into null.
                    if (apk.adwareData == null)
                    {
                        apk.adwareData = new DataImpl.AdwareDataImpl();
                    }
                    if (apk.privacyData == null)
                    {
                        apk.privacyData = new DataImpl.PriDataImpl();
                        apk.privacyData.rule.packageName = apk.packageName;
                        apk.privacyData.rule.digest = apk.digest;
                    }
                    if (aData != null)
                    {
                        apk.adwareData.adwareType = aData.adwareType;
                        apk.adwareData.adwareInfo = aData.adwareInfo;
                        apk.adwareData.reported = aData.adwareReported;
                        PrivacyRuleBuilder ruleBuilder = new PrivacyRuleBuilder(MobileDubaApplication.getInstance());
                        // The rule is rebuilt from the remote privacy text and replaces whatever
                        // rule the holder had.
                        apk.privacyData.rule = ruleBuilder.buildRule(aData.privacyInfo, apk.packageName);
                        apk.privacyData.privacyInfo = aData.privacyInfo;
                    }
                }
            } catch (Exception e)
            {
            }
        }

        this.result = appResult;

        if ( this.result != null && this.result.getScanResult() != null && this.result.getScanResult().getLevel() > 0 ) {
            ApkResultQuery query = new ApkResultQuery();
            try {
                // The package name is passed as the lookup key, with a null listener and type 0.
                // So ApkQueryCallback saves a successful cloud answer and notifies no one.
                query.query(((ApkResultImpl) this.result).packageName, null, 0, owner.context);
            } catch (RemoteException e) {
            }
        }
    }

    @Override
    public void onScanFinished()
    {
    }

    @Override
    public void onScanProgress(int progress)
    {
    }

}

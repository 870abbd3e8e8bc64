/*
 * Each intent with the matching action is handled on IntentService's worker thread and asks
 * CloudConfigManager for an update; an intent with another action, or none, is ignored.
 */
package ks.cm.antivirus.cloudconfig;

import android.app.IntentService;
import android.content.Intent;

/** Target of the repeating cloud-config alarm set by CloudConfigManager.scheduleUpdate. */
public class CloudCfgIntentService extends IntentService {
    static final String ACTION_UPDATE_CLOUD_CFG = "com.alterel.service.ACTION_UPDATE_CLOUD_CFG";

    public CloudCfgIntentService() {
        super("CloudCfgIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null && ACTION_UPDATE_CLOUD_CFG.equals(intent.getAction())) {
            CloudConfigManager.getInstance().requestUpdate(false);
        }
    }
}

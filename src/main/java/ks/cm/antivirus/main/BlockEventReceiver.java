package ks.cm.antivirus.main;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Hears the system closing its dialogs (home key, recent apps, ...) and tells the screen that
 * registered it, with the reason the system gives ("homekey", "recentapps", ...).
 */
public class BlockEventReceiver extends BroadcastReceiver {

    public interface BlockEventReceiverListner {
        void onBlockEvent(String reason);
    }

    private BlockEventReceiverListner mListner;

    public void setBlockEventReceiverListner(BlockEventReceiverListner listner) {
        mListner = listner;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null || !Intent.ACTION_CLOSE_SYSTEM_DIALOGS.equals(intent.getAction())) {
            return;
        }
        String reason = intent.getStringExtra("reason");
        if (reason != null && mListner != null) {
            mListner.onBlockEvent(reason);
        }
    }
}

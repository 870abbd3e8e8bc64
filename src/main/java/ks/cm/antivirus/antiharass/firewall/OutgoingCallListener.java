/*
 * Broadcast receiver whose onReceive does nothing with any intent it gets.
 */
package ks.cm.antivirus.antiharass.firewall;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class OutgoingCallListener extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
    }

}

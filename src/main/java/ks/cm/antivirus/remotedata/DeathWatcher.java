/*
 * Clears the owning RemoteDataManager's bound flag when the linked remote binder dies, which makes
 * isConnected report false and lets connect bind again.
 */
package ks.cm.antivirus.remotedata;

import android.os.IBinder;
import android.util.Log;

class DeathWatcher implements IBinder.DeathRecipient {
    final RemoteDataManager owner;

    DeathWatcher(final RemoteDataManager owner) {
        super();

        this.owner = owner;
    }

    @Override
    public void binderDied() {
        Log.e("myLog", "RemoteDataDeathCtrl in DefendService has died!!!!!!");
        owner.bound = false;
    }
}

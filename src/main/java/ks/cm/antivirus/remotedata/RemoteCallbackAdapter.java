/*
 * Receives package-change callbacks from the remote service and passes each one to every non-null
 * listener registered on the owning RemoteDataManager. Both methods hold the owner's listenerLock
 * while iterating, the same monitor addListener and the onConnected loop use, so listeners are
 * called while that lock is held.
 */
package ks.cm.antivirus.remotedata;

class RemoteCallbackAdapter extends RemoteDataCallback {
    final RemoteDataManager owner;

    RemoteCallbackAdapter(RemoteDataManager owner) {
        super();

        this.owner = owner;
    }

    @Override
    public void onPackageChanged(String packageName, boolean enable) {
        // Listeners run in list order, one after another, on whichever thread delivered the
        // callback.
        synchronized (owner.listenerLock) {
            if (owner.listeners != null) {
                for (RemoteDataListener listener : owner.listeners) {
                    if (listener != null) {
                        listener.onPackageChanged(packageName, enable);
                    }
                }
            }
        }
    }

    @Override
    public void onPackageChangedWithFlag(String packageName, boolean enable, int flag) {
        synchronized (owner.listenerLock) {
            if (owner.listeners != null) {
                for (RemoteDataListener listener : owner.listeners) {
                    if (listener != null) {
                        listener.onPackageChangedWithFlag(packageName, enable, flag);
                    }
                }
            }
        }
    }
}

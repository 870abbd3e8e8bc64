package com.multidex;

import android.app.Application;
import android.content.Context;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Stand-in for the multidex library's Application base: there is no secondary dex to install, so
 * the install-done latch opens as soon as attachBaseContext has run.
 */
public class MultiDexApplication extends Application {

    private final CountDownLatch installDoneSignal = new CountDownLatch(1);

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        installDoneSignal.countDown();
    }

    public boolean waitInstallDoneSignal(long timeout, TimeUnit unit) throws InterruptedException {
        return installDoneSignal.await(timeout, unit);
    }
}

/*
 * Runs the application as its worker process. It waits until the work queued on KrcmdThread has
 * run, then checks the worker identity, the channel id the krcmd environment got, the CmsSdk
 * product id and ImageLoader.
 */
package ks.cm.antivirus.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.cmsdk.CmsSdk;
import com.drarivik.krcmd.env.EnvHelper;
import com.drarivik.krcmd.util.KrcmdThread;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import ks.cm.antivirus.common.ChannelConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = WorkerProcessTest.WorkerProcess.class)
public class WorkerProcessTest {
    /**
     * readProcessName is overridden so startup takes the ":worker" branch.
     */
    public static class WorkerProcess extends MobileDubaApplication {
        @Override
        public String readProcessName() {
            return getPackageName() + ":worker";
        }
    }

    @Test
    public void workerProcessSetsUpCloudConfigSdksAndImages() throws Exception {
        // The marker runs after the startup work already posted to KrcmdThread.handler, so the
        // checks below see that work done. The wait lasts at most 20 seconds.
        final CountDownLatch krcmdDone = new CountDownLatch(1);
        KrcmdThread.handler.post(new Runnable() {
            public void run() {
                krcmdDone.countDown();
            }
        });
        assertTrue(krcmdDone.await(20, TimeUnit.SECONDS));
        assertTrue(RuntimeCheck.isWorkerProcess());
        assertFalse(RuntimeCheck.isMainProcess());
        assertEquals(ChannelConfig.getChannelId(), EnvHelper.getChannelId());
        assertEquals("205", CmsSdk.getInstance().getProductId());
        assertTrue(ImageLoader.getInstance().isInited());
    }
}

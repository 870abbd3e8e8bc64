/*
 * Runs one update check against a local update server serving a temporary folder that holds a
 * config listing three type-2 files, plus their data. The test checks which files were installed,
 * their versions, the init flag and the reload broadcast. It also checks that update events raised
 * during the check are held by the event bus and delivered when a subscriber registers afterwards.
 */
package ks.cm.antivirus.update;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import ks.cm.antivirus.main.GlobalPref;
import ks.cm.antivirus.update.pending.UpdateEvent;
import ks.cm.antivirus.update.pending.UpdateEventBus;
import ks.cm.antivirus.utils.HashUtils;
import ks.cm.antivirus.utils.UpdateFileUtils;

@RunWith(RobolectricTestRunner.class)
public class UpdateManagerTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    public static class Subscriber {
        final List<UpdateEvent> events = new ArrayList<UpdateEvent>();

        public void onEvent(UpdateEvent event) {
            events.add(event);
        }
    }

    private static void write(File file, byte[] data) throws Exception {
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), data);
    }

    @Test
    public void newerFilesAreInstalledAndTheirEventsHeldUntilASubscriberComes() throws Exception {
        // Clearing the singleton makes the manager start without state left by other tests.
        ReflectionHelpers.setStaticField(UpdateManager.class, "sInstance", null);
        UpdateManager um = UpdateManager.getInstance();
        byte[] db = {1, 0, 0, 5, 9, 9};
        byte[] exploit = {1, 0, 0, 2};
        File root = tmp.getRoot();
        write(new File(root, "controller/Update.php"), ("[antiyavl.db]\ntype=2\nversion=1.0.0.5\npath=/data/antiyavl.db\nmd5="
                + HashUtils.md5Stream(new java.io.ByteArrayInputStream(db)) + "\n"
                + "[exploit.db]\ntype=2\nversion=1.0.0.2\npath=/data/exploit.db\nmd5="
                + HashUtils.md5Stream(new java.io.ByteArrayInputStream(exploit)) + "\n"
                + "[terms.db]\ntype=2\nversion=2.0.0.0\npath=/data/terms.db\nmd5=00000000000000000000000000000000\n").getBytes("UTF-8"));
        write(new File(root, "data/antiyavl.db"), db);
        write(new File(root, "data/exploit.db"), exploit);
        write(new File(root, "data/terms.db"), new byte[] {2, 0, 0, 0});
        write(new File(um.getPath("antiyavl.db")), new byte[] {1, 0, 0, 1});
        write(new File(UpdateFileUtils.getTermsDbPath()), new byte[] {1, 0, 0, 0});
        UpdateServer server = new UpdateServer(root);
        GlobalPref.getInstance().putString(UpdateManager.KEY_SERVER_URL, server.start() + "/");
        try {
            // The results are read right after this call and the server is stopped in the finally,
            // so the check must finish downloading and installing before it returns.
            um.checkForUpdate();
        } finally {
            server.stop();
        }

        assertEquals("1.0.0.5", um.getFileVersion("antiyavl.db"));
        assertEquals("1.0.0.5", um.getDataVersion());
        assertEquals("1.0.0.0", UpdateFileUtils.getVersionByType(2, UpdateFileUtils.getTermsDbPath()));
        assertTrue(GlobalPref.getInstance().getBoolean("cm_db_file_init_completed", false));
        // The new exploit database has the high-risk list rebuilt.
        assertEquals("app_leak_db_update_reload", shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0).getAction());

        Subscriber subscriber = new Subscriber();
        UpdateEventBus.getInstance().register(subscriber);
        try {
            // Two events were held while no subscriber existed, one for each installed file;
            // terms.db raised none, and antiyavl.db comes first.
            assertEquals(2, subscriber.events.size());
            UpdateEvent event = subscriber.events.get(0);
            assertEquals("antiyavl.db", event.name);
            assertEquals("1.0.0.5", event.version);
            assertEquals(um.getPath("antiyavl.db"), event.path);
            assertEquals(2, event.type);
        } finally {
            // Unregistering keeps this subscriber from receiving events raised later.
            UpdateEventBus.getInstance().unregister(subscriber);
        }
    }
}

/*
 * Checks that LibraryLoader pulls a native library out of the apk into files/lib_m and records its
 * size and version. A load that fails, or a library missing from the apk, gives null.
 */
package ks.cm.antivirus.nativelib;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import ks.cm.antivirus.main.GlobalPref;
import ks.cm.antivirus.main.MobileDubaApplication;

@RunWith(RobolectricTestRunner.class)
public class LibraryLoaderTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void libraryIsExtractedFromTheApkAndAFailedLoadGivesNull() throws Exception {
        MobileDubaApplication app = MobileDubaApplication.getInstance();
        // These 24 bytes are not a loadable library, so loading fails after extraction.
        byte[] lib = "not a real shared object".getBytes("UTF-8");
        File apk = tmp.newFile("app.apk");
        ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(apk));
        zip.putNextEntry(new ZipEntry("lib/armeabi/libsyscore.so"));
        zip.write(lib);
        zip.close();
        // The base context's package info holds the apk path in mResDir. Pointing it at the zip
        // makes the loader read lib/armeabi from there; finally puts the old path back.
        Object loadedApk = ReflectionHelpers.getField(app.getBaseContext(), "mPackageInfo");
        String resDir = ReflectionHelpers.getField(loadedApk, "mResDir");
        ReflectionHelpers.setField(loadedApk, "mResDir", apk.getPath());
        try {
            assertNull(LibraryLoader.loadLibrary("syscore", null));
            // a library the APK does not hold fails the same way
            assertNull(LibraryLoader.loadLibrary("absent", null));
        } finally {
            ReflectionHelpers.setField(loadedApk, "mResDir", resDir);
        }

        // Even though loading failed, the bytes were extracted here unchanged.
        File extracted = new File(app.getApplicationInfo().dataDir, "files/lib_m/libsyscore.so");
        assertArrayEquals(lib, Files.readAllBytes(extracted.toPath()));
        // The stored length under the file's name is 24, the size of lib.
        assertEquals(lib.length, GlobalPref.getInstance().getLongValue("libsyscore.so"));
        assertEquals("10095000", GlobalPref.getInstance().getSoVersion());
    }
}

/*
 * Robolectric tests for two helpers: WMFileUtils.copyFile, checked with random bytes, an empty
 * source and a missing source, and the developer checks, which accept one listed id and report
 * developer mode once a package under the devtool name is installed in the shadow package manager.
 */
package com.zalvolia.android.commons;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;

import com.zalvolia.android.commons.dev.DevController;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileNotFoundException;
import java.nio.file.Files;
import java.util.Random;

import eu.branebex.labs.devtool.client.LLDevClient;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class UtilsTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void copyFileCopiesWholeContentOverAnyOldTarget() throws Exception {
        // A fixed seed makes the 5000 bytes the same on every run. The 9000-byte target is longer,
        // so equal arrays afterwards show the copy replaces the old content completely rather than
        // writing over its start.
        byte[] data = new byte[5000];
        new Random(7).nextBytes(data);
        File src = tmp.newFile("src.bin");
        File dst = tmp.newFile("dst.bin");
        Files.write(src.toPath(), data);
        Files.write(dst.toPath(), new byte[9000]);
        WMFileUtils.copyFile(src, dst);
        assertArrayEquals(data, Files.readAllBytes(dst.toPath()));

        // Copying an empty source must leave the target at length zero, the case where nothing is
        // read.
        File empty = tmp.newFile("empty.bin");
        WMFileUtils.copyFile(empty, dst);
        assertEquals(0, dst.length());
        File missing = new File(tmp.getRoot(), "missing.bin");
        File notMade = new File(tmp.getRoot(), "notmade.bin");
        // A missing source must throw FileNotFoundException before the target is opened, so the
        // target file must not exist afterwards.
        try {
            WMFileUtils.copyFile(missing, notMade);
            fail();
        } catch (FileNotFoundException expected) {
            assertFalse(notMade.exists());
        }
    }

    @Test
    public void developerChecksAnswerOnlyForKnownIdsAndTheDevtoolPackage() {
        assertTrue(DevController.isDeveloper("100000000002"));
        assertFalse(DevController.isDeveloper(null));
        assertFalse(DevController.isDeveloper(""));
        // A neighbouring id, a short prefix of a known id and a comma list are all rejected, so
        // only an exact id is accepted.
        assertFalse(DevController.isDeveloper("100000000004"));
        assertFalse(DevController.isDeveloper("1000"));
        assertFalse(DevController.isDeveloper("1,1"));

        // The only setup before isDeveloperMode is expected to return true is installing a package
        // under the devtool name through the shadow package manager.
        PackageInfo devtool = new PackageInfo();
        devtool.packageName = "eu.branebex.labs.devtool";
        devtool.applicationInfo = new ApplicationInfo();
        devtool.applicationInfo.packageName = devtool.packageName;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(devtool);
        assertTrue(LLDevClient.isDeveloperMode(RuntimeEnvironment.getApplication()));
    }
}

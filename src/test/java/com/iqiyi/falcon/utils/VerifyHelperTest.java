package com.iqiyi.falcon.utils;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.Signature;

import com.iqiyi.falcon.FalconTestSupport;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/** The checks a runtime package passes before it is installed. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class VerifyHelperTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private FalconTestSupport.Signer host;

    @Before
    public void setUp() throws Exception {
        FalconTestSupport.resetSingletons();
        Application app = RuntimeEnvironment.getApplication();
        // The manager for this app exists before any verify call. The static calls below take no
        // context of their own.
        RuntimeManager.getInstanceFromApp(app);
        host = new FalconTestSupport.Signer(tmp.getRoot(), "host");
        // Only packages signed whole by "host" should now pass.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures =
                new Signature[]{host.signature()};
    }

    @Test
    public void packageMustBeSignedWholeByTheHostAppsSigner() throws Exception {
        File signed = FalconTestSupport.runtimePackage(tmp.newFolder(), 2, "2.0", host);
        File foreign = FalconTestSupport.runtimePackage(tmp.newFolder(), 2, "2.0",
                new FalconTestSupport.Signer(tmp.getRoot(), "other"));
        File unsigned = FalconTestSupport.runtimePackage(tmp.newFolder(), 2, "2.0", null);
        File extra = withExtraEntry(signed, new File(tmp.getRoot(), "extra.apk"));

        // Each package differs from the signed one in a single way, so each code is tied to one
        // check: another signer gives -206, no signature gives -203, and an entry outside the
        // signature gives -207.
        assertEquals(0, VerifyHelper.verifyInstallPackage(signed.getPath()).err);
        assertEquals(-206, VerifyHelper.verifyInstallPackage(foreign.getPath()).err);
        assertEquals(-203, VerifyHelper.verifyInstallPackage(unsigned.getPath()).err);
        assertEquals(-207, VerifyHelper.verifyInstallPackage(extra.getPath()).err);
    }

    /** The signed package with one more, unsigned, file. */
    private static File withExtraEntry(File signed, File out) throws Exception {
        List<String> names = new ArrayList<>();
        List<byte[]> contents = new ArrayList<>();
        try (ZipInputStream in = new ZipInputStream(new FileInputStream(signed))) {
            ZipEntry e;
            while ((e = in.getNextEntry()) != null) {
                names.add(e.getName());
                contents.add(in.readAllBytes());
            }
        }
        // This entry is appended after the signed entries and is covered by no signature. Every
        // original entry still verifies, but the package as a whole must fail.
        names.add("lib/extra.so");
        contents.add(new byte[]{1, 2, 3});
        FalconTestSupport.zip(out, names, contents);
        return out;
    }
}

package com.alrovan.mobile.cordova.plugins;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import com.alrovan.backend.BackendServer;
import com.alrovan.icmp.online.CordovaHost;
import java.io.File;
import java.nio.file.Files;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class UpdateVersionPluginTest {
    private BackendServer backend;
    private CordovaHost host;

    @Before
    public void setUp() throws Exception {
        backend = BackendServer.start();
        host = new CordovaHost();
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    /**
     * Offers the given versionCode with forceUpdate false and returns what host.results(2000)
     * gathers.
     */
    private String check(int versionCode) {
        host.exec("UpdateVersionPlugin", "checkVersion",
                "[{\"versionCode\":" + versionCode + ",\"versionName\":\"2.0.0\",\"url\":\"" + backend.baseUrl() + "files/app-release.apk\",\"forceUpdate\":false}]");
        return host.results(2000);
    }

    @Test
    public void newerVersionAsksAndDownloadEndsInTheInstaller() throws Exception {
        assertTrue(check(2).contains("ok"));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        Intent install = null;
        // The download ends later, so this polls up to 100 times, idling and sleeping 50 ms each
        // round, until an intent is started.
        for (int i = 0; i < 100 && install == null; i++) {
            CordovaHost.idle();
            install = CordovaHost.nextStarted();
            CordovaHost.sleep(50);
        }
        assertNotNull(install);
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        File apk = new File(host.activity.getFilesDir(), "update.apk");
        assertEquals("stand-in APK of version 2.0.0", new String(Files.readAllBytes(apk.toPath()), "UTF-8"));
        host.exec("UpdateVersionPlugin", "isUpdating", "[]");
        // Once the installer has been started, isUpdating reports false again.
        assertTrue(host.results(2000).contains("\"updating\":false"));
    }

    @Test
    public void sameOrOlderVersionAsksNothing() {
        assertTrue(check(1).contains("ok"));
        // Both calls answer ok without opening a dialog.
        assertTrue(check(0).contains("ok"));
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void doUpdatingWithoutUrlIsAnError() {
        // With no url in the argument, doUpdating answers an error result.
        host.exec("UpdateVersionPlugin", "doUpdating", "[{\"forceUpdate\":true}]");
        String result = host.results(2000);
        assertTrue(result, result.contains("error:"));
    }
}

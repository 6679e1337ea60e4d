/*
 * Runs ExtensionDownloaderActivity's unpacking of the first expansion file from start to end under
 * Robolectric. unpack writes the expansion file where the downloader Helpers name it and stores
 * the game folder in the preferences and in PathConfig. It then binds the activity to
 * ExtensionDownloaderService and polls until an alert dialog appears. A valid zip is extracted
 * with its paths lower-cased, and the stored version becomes 1. An unreadable file leaves the
 * stored version at 0, so the unpack is tried again at the next start.
 */
package com.cynerex.steinsgate;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import com.google.android.vending.expansion.downloader.Helpers;

import config.PathConfig;
import expansion.ExpansionFileInfo;
import expansion.ExpansionFileTable;
import unnamed.StringTable;

/** The expansion file unpacked when the stored version is below the installed one. */
@RunWith(RobolectricTestRunner.class)
public class ExtensionDownloaderActivityTest {
    /**
     * Each test gets a fresh temporary directory as its game folder, deleted afterwards.
     */
    @Rule public TemporaryFolder dir = new TemporaryFolder();

    private SharedPreferences prefs;

    /** Writes the expansion file, then opens the screen and waits for the unpacking to end. */
    private void unpack(byte[] expansionFile) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // These are the preferences the activity reads. They are kept in the field so each test
        // can read the stored version after unpacking.
        prefs = app.getSharedPreferences(StringTable.get(1673), 0);
        ExpansionFileInfo info = ExpansionFileTable.expansionFiles[0];
        // Helpers build the expansion file's name from the entry's main flag and version, and
        // place it in the app's expansion storage folder.
        File obb = new File(Helpers.generateSaveFileName(app,
                Helpers.getExpansionAPKFileName(app, info.isMain, info.fileVersion)));
        // That folder need not exist on a new device, so its parents are created before writing.
        obb.getParentFile().mkdirs();
        Files.write(obb.toPath(), expansionFile);
        // The stored version stays 0, below the manifest's versionCode 1; the folder is stored as
        // StartDownloadListener stores it.
        PathConfig.basePath = dir.getRoot().getPath() + "/";
        prefs.edit().putString(StringTable.get(1657), PathConfig.basePath).commit();

        // The system hands a binding client the service's binder.
        Intent bind = new Intent(app, ExtensionDownloaderService.class);
        // Robolectric's bindService connects only to a registered binder. Registering the one from
        // the service's onBind lets the activity's binding reach the service.
        shadowOf(app).setComponentNameAndServiceForBindService(
                bind.getComponent(), Robolectric.buildService(ExtensionDownloaderService.class).create().get().onBind(bind));
        // setup() takes the activity through create, start and resume, which begins the unpacking.
        Robolectric.buildActivity(ExtensionDownloaderActivity.class).setup();
        // The end of the unpacking shows the dialog whose button goes on to the game.
        for (int i = 0; i < 500 && ShadowAlertDialog.getLatestAlertDialog() == null; i++) {
            // The loop makes up to 500 tries at 10 ms each, about five seconds, idling the main
            // looper every time so that posted work runs. A dialog that never appears does not
            // fail here; the assertions that follow do.
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test public void theExpansionFileIsUnpackedIntoTheGameFolder() throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // The archive has three entries, with mixed-case folder and file names and one nested
        // folder.
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            zip.putNextEntry(new ZipEntry("scripts/a.txt"));
            zip.write("script".getBytes(StandardCharsets.US_ASCII));
            zip.putNextEntry(new ZipEntry("images/B.png"));
            zip.write("image".getBytes(StandardCharsets.US_ASCII));
            zip.putNextEntry(new ZipEntry("images/Sub/C.png"));
            zip.write("nested".getBytes(StandardCharsets.US_ASCII));
        }
        unpack(bytes.toByteArray());
        // A successful unpack stores version 1, the manifest's versionCode.
        assertEquals(1, prefs.getInt(StringTable.get(1658), 0));
        assertEquals("script", Files.readString(Paths.get(PathConfig.basePath, "scripts/a.txt")));
        // Entry names are lower-cased on extraction: images/B.png lands at images/b.png, and
        // images/Sub/C.png at images/sub/c.png.
        assertEquals("image", Files.readString(Paths.get(PathConfig.basePath, "images/b.png")));
        assertEquals("nested", Files.readString(Paths.get(PathConfig.basePath, "images/sub/c.png")));
    }

    @Test public void aFileThatCannotBeReadIsUnpackedAgainAtTheNextStart() throws Exception {
        // Bytes that are not a zip still end in the dialog, but the stored version stays 0.
        unpack("not a zip".getBytes(StandardCharsets.US_ASCII));
        assertEquals(0, prefs.getInt(StringTable.get(1658), 0));
    }
}

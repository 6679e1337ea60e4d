/*
 * Downloads the voice pack for resource type 6 from a local ResourceServer and checks unpacking. A
 * correct pack yields the entry file and download state 7. A pack one byte off the expected size
 * stops at download phase 2005. An entry named with "../" stops at phase 2006 without writing
 * beside the folder. serve builds the pack and points the resource.server and game.server
 * properties at the server; tearDown clears both and gResourceData[6], which serve overwrites, so
 * they do not carry into the next test.
 */
package com.cynerex.steinsgate.gameclass;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.cynerex.steinsgate.GameFixture;
import com.cynerex.steinsgate.networkclass.ResourceServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import config.PathConfig;
import unnamed.StringTable;

/** The voice pack (download state 6) fetched from the resource-server stand-in and unpacked. */
@RunWith(RobolectricTestRunner.class)
public class ResourcePackTest {
    @Rule public TemporaryFolder dir = new TemporaryFolder();
    @Rule public TemporaryFolder server = new TemporaryFolder();
    GameFixture game;
    GameEngine engine;
    ResourceServer resources;
    final byte[] voice = "a voice".getBytes(StandardCharsets.US_ASCII);

    @Before public void setUp() {
        game = new GameFixture(dir.getRoot());
        game.newGame();
        engine = game.engine;
        // startDownLoad fetches the pack for the current state, here 6.
        engine.m_resourcedownloader.m_nResDownState = 6;
    }

    @After public void tearDown() {
        game.close();
        GlobalMacro.gResourceData[6] = 0;
        if (resources != null) {
            resources.stop();
        }
        System.clearProperty("resource.server");
        System.clearProperty("game.server");
    }

    private static byte[] field(String text, int size) {
        // Pads text with spaces to size bytes; text longer than size makes arraycopy throw.
        byte[] b = new byte[size];
        java.util.Arrays.fill(b, (byte) ' ');
        System.arraycopy(text.getBytes(StandardCharsets.US_ASCII), 0, b, 0, text.length());
        return b;
    }

    /** A pack as the server holds it: the header, one 64-byte entry, then the masked data. */
    private void serve(String entryName, int sizeDelta) throws Exception {
        // Layout: a 56-byte mark and an 8-byte count make 64 bytes, then one 64-byte entry (32
        // name, 16 offset, 16 length), then 7 data bytes, 135 in all.
        ByteArrayOutputStream pack = new ByteArrayOutputStream();
        pack.write(field("filemark", 56));
        pack.write(field("1", 8));
        pack.write(field(entryName, 32));
        pack.write(field("0", 16));
        pack.write(field(String.valueOf(voice.length), 16));
        for (byte b : voice) {
            // Each data byte is XORed with 0x64, as the pack holds it.
            pack.write(b ^ 0x64);
        }
        File file = server.newFile(GlobalMacro.gResourceType[6] + ".pak");
        Files.write(file.toPath(), pack.toByteArray());
        // The expected size; a delta of 1 makes it 136 against the 135 served, so the download is
        // refused.
        GlobalMacro.gResourceData[6] = pack.size() + sizeDelta;
        resources = new ResourceServer(file);
        System.setProperty("resource.server", resources.address());
        System.setProperty("game.server", resources.address());
    }

    private boolean waitFor(BooleanSupplier condition) throws InterruptedException {
        // The download runs off the test thread, so this gives it up to 500 frames with 10 ms
        // sleeps, about 5 seconds.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            game.frame();
            Thread.sleep(10);
        }
        return condition.getAsBoolean();
    }

    private File downloaded() {
        return new File(PathConfig.basePath + GlobalMacro.gResourceType[6] + StringTable.get(2391));
    }

    @Test public void packIsDownloadedAndUnpacked() throws Exception {
        serve("v001.sdt", 0);
        engine.m_resourcedownloader.startDownLoad();
        File unpacked = new File(PathConfig.basePath + GlobalMacro.gResourceType[6] + "/v001.sdt");
        assertTrue(waitFor(() -> engine.m_resourcedownloader.m_nResDownState == 7));
        assertArrayEquals(voice, Files.readAllBytes(unpacked.toPath()));
        // After a successful unpack the downloaded pack file is removed.
        assertFalse(downloaded().exists());
        assertTrue(engine.m_resourcedownloader.checkResourcePak(6));
    }

    @Test public void aPackOfTheWrongSizeIsNotUnpacked() throws Exception {
        serve("v001.sdt", 1);
        GameFixture.images(StringTable.get(2138));
        engine.m_resourcedownloader.startDownLoad();
        assertTrue(waitFor(() -> engine.m_nDownloadPhase == 2005));
        // A failed pack leaves the state at 6, and checkResourcePak still reports it missing.
        assertEquals(6, engine.m_resourcedownloader.m_nResDownState);
        assertFalse(engine.m_resourcedownloader.checkResourcePak(6));
    }

    @Test public void anEntryNamedOutsideTheFolderStopsTheUnpacking() throws Exception {
        serve("../v001.sdt", 0);
        GameFixture.images(StringTable.get(2138));
        engine.m_resourcedownloader.startDownLoad();
        assertTrue(waitFor(() -> engine.m_nDownloadPhase == 2006));
        assertFalse(new File(PathConfig.basePath + "v001.sdt").exists());
        assertEquals(6, engine.m_resourcedownloader.m_nResDownState);
    }
}

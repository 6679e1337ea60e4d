/*
 * Checks that images loaded by name from the override folder are shared and counted. Two loads of
 * one name return one object, a release by one owner keeps the bitmap, and releaseIfUnused on the
 * last owner frees it, so the next load makes a new object. Each test writes a masked PNG into a
 * temporary folder and resets the override path afterwards.
 */
package org.kd.nodes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import config.PathConfig;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import unnamed.StringTable;

@RunWith(RobolectricTestRunner.class)
public class CachedImageTest {
    @Rule
    public TemporaryFolder dir = new TemporaryFolder();

    @After
    public void tearDown() {
        // overridePath is static, so it is reset to keep later tests away from the deleted
        // temporary folder.
        PathConfig.overridePath = "";
    }

    /** A 4x2 PNG in the override folder, its first 100 bytes masked as the cache unmasks them. */
    private void writeImage(String name) throws Exception {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(4, 2, BufferedImage.TYPE_INT_ARGB), "png", png);
        byte[] bytes = png.toByteArray();
        // Only the first 100 bytes, or all of them in a shorter file, are XORed with 0x64; the
        // same XOR applied again restores them.
        for (int c = 0; c < 100 && c < bytes.length; c++) {
            bytes[c] ^= 0x64;
        }
        PathConfig.overridePath = dir.getRoot().getPath() + "/";
        Files.write(new File(PathConfig.overridePath + name + StringTable.get(1769)).toPath(), bytes);
    }

    @Test
    public void aLoadedImageIsSharedUntilItsLastOwnerReleasesIt() throws Exception {
        writeImage("shared");
        CachedImage first = CachedImage.fromName("shared");
        CachedImage second = CachedImage.fromName("shared");
        assertSame(first, second);
        assertEquals(4, first.getSize().width, 0);

        first.release();
        assertNotNull(second.getBitmap());

        CachedImage.releaseIfUnused(second);
        assertNull(first.getBitmap());
        CachedImage again = CachedImage.fromName("shared");
        assertNotSame(first, again);
        assertNotNull(again.getBitmap());
    }
}

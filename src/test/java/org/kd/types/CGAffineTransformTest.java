/*
 * Checks that a copied transform hashes like the original and that changing only the last argument
 * from 6 to 7 changes the hash.
 */
package org.kd.types;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import org.junit.Test;

public class CGAffineTransformTest {
    @Test
    public void equalTransformsHashAlikeAndAMovedOneDoesNot() {
        CGAffineTransform t = new CGAffineTransform(2, 0, 0, 2, 5, 6);
        assertEquals(new CGAffineTransform(t).hashCode(), t.hashCode());
        assertNotEquals(new CGAffineTransform(2, 0, 0, 2, 5, 7).hashCode(), t.hashCode());
    }
}

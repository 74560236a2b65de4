/*
 * Covers PhotoMath edge cases: tiers out of range, small or very thin images, a zero original size
 * and odd file names.
 */
package com.daldavo.myphotocompressor;

import static org.junit.Assert.*;

import org.junit.Test;

/** PhotoMath branches MainActivityTest leaves out. */
public class PhotoMathTest {
    @Test
    public void clampsTiersAndSizes() {
        assertEquals(1600, PhotoMath.maxDimension(-1));
        assertEquals(50, PhotoMath.jpegQuality(7));
        assertArrayEquals(new int[] {3, 2}, PhotoMath.fitWithin(3, 2, 8));
        // Height 3 scaled by 800/10000 would round to zero, but it stays at 1 pixel.
        assertArrayEquals(new int[] {800, 1}, PhotoMath.fitWithin(10000, 3, 800));
        // 1599 over 800 is below 2, so no subsampling happens.
        assertEquals(1, PhotoMath.sampleSize(1599, 9, 800));
        // A zero original size gives 0 rather than dividing by zero.
        assertEquals(0, PhotoMath.savedPercent(0, 10));
    }

    @Test
    public void outputNamesAreSafe() {
        // The folder part is dropped and '#' becomes '_'.
        assertEquals("Small-IMG_1.jpg", PhotoMath.outputName("DCIM/IMG#1.jpg"));
        assertEquals("Small-.hidden.jpg", PhotoMath.outputName(".hidden"));
        // A null name falls back to "photo".
        assertEquals("Small-photo.jpg", PhotoMath.outputName(null));
    }
}

/*
 * Checks that parseRulerData returns the count for well-formed frames and -1 for anything else.
 */
package com.zalrivel.draw.utils;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class UtilsTest {

    @Test
    public void parseRulerDataReadsThePulseCountOfAValidFrameElseMinusOne() {
        assertEquals(12, Utils.parseRulerData("6161000c626292"));
        assertEquals(256, Utils.parseRulerData("6161010062629d"));
        // Each -1 case changes one thing from the first frame: the final byte, the first two
        // bytes, a missing final byte, or non-hex text.
        assertEquals(-1, Utils.parseRulerData("6161000c626200"));
        assertEquals(-1, Utils.parseRulerData("6262000c626292"));
        assertEquals(-1, Utils.parseRulerData("6161000c6262"));
        assertEquals(-1, Utils.parseRulerData("zz"));
    }
}

/*
 * Checks CommonUtil.versionCompare on dotted version strings: each segment is compared as a number
 * where it can be, and as text where it can't.
 */
package com.dalterex.libs.comnutils.utils;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class CommonUtilTest {

    @Test
    public void versionCompareOrdersSegmentsAsNumbersThenAsText() {
        assertEquals(1, CommonUtil.versionCompare("1.0.51", "1.0.50"));
        // This shows segments are compared as numbers, since 9 is less than 10 even though the
        // text "9" sorts after "10".
        assertEquals(-1, CommonUtil.versionCompare("1.0.9", "1.0.10"));
        assertEquals(0, CommonUtil.versionCompare("v1.0.50", "V1.0.50"));
        assertEquals(1, CommonUtil.versionCompare("1.0.b", "1.0.a"));
    }

    @Test
    public void versionCompareRanksAMinimumWithMoreSegmentsAsNewer() {
        assertEquals(-1, CommonUtil.versionCompare("1.0", "1.0.1"));
    }
}

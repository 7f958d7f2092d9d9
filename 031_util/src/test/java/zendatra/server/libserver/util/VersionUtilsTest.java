/*
 * Checks on dotted version strings that VersionUtils.isExistingVersionOlderThanTargetVersion
 * compares segment values as numbers, not as text.
 */
package zendatra.server.libserver.util;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class VersionUtilsTest {

    @Test
    void comparesDottedVersionsSegmentBySegment() {
        // As text "1.2.3" sorts after "1.2.10", so this case shows segments compare numerically: 3
        // is below 10.
        assertTrue(VersionUtils.isExistingVersionOlderThanTargetVersion("1.2.3", "1.2.10"));
        assertFalse(VersionUtils.isExistingVersionOlderThanTargetVersion("1.2.3.0", "1.2.3"));
        // The first differing segment decides: 3 beats 2, so the later 9 does not matter.
        assertFalse(VersionUtils.isExistingVersionOlderThanTargetVersion("1.3", "1.2.9"));
        assertTrue(VersionUtils.isExistingVersionOlderThanTargetVersion("", "0"));
    }
}

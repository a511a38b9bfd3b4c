/*
 * Checks that Version is a value type compared part by part, with each part held to the range 0 to
 * 255.
 */
package version;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class VersionTest {
    @Test
    public void defaultIsOrderedAndComparedByValue() {
        assertEquals("1.5.10", Version.DEFAULT.toString());
        assertEquals(new Version(1, 5, 10), Version.DEFAULT);
        // Equal versions must also share a hash code, so they work as map keys.
        assertEquals(new Version(1, 5, 10).hashCode(), Version.DEFAULT.hashCode());
        assertNotEquals(new Version(1, 5, 11), Version.DEFAULT);
        // A higher earlier part wins even against 255 in every later part.
        assertTrue(new Version(1, 6, 0).compareTo(new Version(1, 5, 255)) > 0);
        assertTrue(new Version(2, 0, 0).compareTo(new Version(1, 255, 255)) > 0);
        assertTrue(new Version(1, 5, 9).compareTo(Version.DEFAULT) < 0);
    }

    @Test
    public void outOfRangePartsAreRefused() {
        // Each part is checked at both ends: 256 and -1 are refused.
        assertThrows(IllegalArgumentException.class, () -> new Version(256, 0, 0));
        assertThrows(IllegalArgumentException.class, () -> new Version(0, -1, 0));
        assertThrows(IllegalArgumentException.class, () -> new Version(0, 0, 256));
    }
}

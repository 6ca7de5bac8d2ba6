/*
 * JUnit tests that pin down how ComparableVersion behaves: the strict string constructor, the
 * lenient parse, ordering, equality and hashing, truncation and serialization. Most tests build
 * versions through the strict helper v. Tests of parse's fallback go through parseLogging, which
 * briefly installs a filter on the class's shared logger to record what parse logs.
 */
package com.torlelin.commons.version;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.TreeSet;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.junit.Test;

public class ComparableVersionTest {

    /**
     * Uses the strict constructor, so a malformed literal in a test throws
     * IllegalArgumentException instead of quietly becoming UNKNOWN.
     */
    private static ComparableVersion v(String s) {
        return new ComparableVersion(s);
    }

    /** Parses s and returns the levels that parse logged, keeping the records off the console. */
    private static List<Level> parseLogging(String s, ComparableVersion expected) {
        Logger logger = Logger.getLogger(ComparableVersion.class.getName());
        List<Level> levels = new ArrayList<>();
        // ArrayList.add always returns true, so this filter records each level and then rejects
        // every record, which keeps it from reaching any handler.
        logger.setFilter(record -> !levels.add(record.getLevel()));
        try {
            // The assertion sits inside the try so that a failing parse still reaches the finally
            // block below.
            assertEquals(expected, ComparableVersion.parse(s));
        } finally {
            // Logger.getLogger returns the same shared logger each time, so the filter must be
            // cleared or later tests would lose their log output.
            logger.setFilter(null);
        }
        return levels;
    }

    @Test
    public void makesVersionFromNumbers() {
        ComparableVersion version = new ComparableVersion(7, 4, 12);
        assertEquals(7, version.getMajor());
        assertEquals(4, version.getMinor());
        assertEquals(12, version.getMicro());
        assertEquals("7.4.12", version.toString());
        assertEquals("7", new ComparableVersion(7).toString());
        assertEquals("7.4", new ComparableVersion(7, 4).toString());
        // A two-number version reports micro as 0, yet toString above still prints only two parts,
        // so the object keeps track of how many parts it was given.
        assertEquals(0, new ComparableVersion(7, 4).getMicro());
    }

    @Test
    public void readsVersionStringStrictly() {
        assertEquals(new ComparableVersion(10, 3), v("10.3"));
    }

    @Test
    public void strictConstructorRejectsBadStrings() {
        assertEquals("Null or empty string",
                assertThrows(IllegalArgumentException.class, () -> new ComparableVersion(null)).getMessage());
        assertEquals("Null or empty string",
                assertThrows(IllegalArgumentException.class, () -> v("")).getMessage());
        assertEquals("Invalid version \"10.3-rc1\"",
                assertThrows(IllegalArgumentException.class, () -> v("10.3-rc1")).getMessage());
        assertEquals("Invalid version \"1.2.3.4\"",
                assertThrows(IllegalArgumentException.class, () -> v("1.2.3.4")).getMessage());
        // An eleven-digit part does not fit in an int, so the strict path throws
        // NumberFormatException, and no message is checked.
        assertThrows(NumberFormatException.class, () -> v("1.99999999999"));
    }

    @Test
    public void parsesPrefixLeniently() {
        assertEquals(new ComparableVersion(8, 1), ComparableVersion.parse("8.1-rc2"));
        // parse keeps only the leading numeric prefix: the "-rc2" suffix and any part after the
        // third are dropped.
        assertEquals(new ComparableVersion(3, 14, 15), ComparableVersion.parse("3.14.15.92"));
    }

    @Test
    public void parseFallsBackToUnknown() {
        // A null or empty input returns UNKNOWN without logging, while "beta" and an overflowing
        // part each log exactly one SEVERE record.
        assertEquals(Collections.emptyList(), parseLogging(null, ComparableVersion.UNKNOWN));
        assertEquals(Collections.emptyList(), parseLogging("", ComparableVersion.UNKNOWN));
        assertEquals(Arrays.asList(Level.SEVERE), parseLogging("beta", ComparableVersion.UNKNOWN));
        assertEquals(Arrays.asList(Level.SEVERE), parseLogging("99999999999.1", ComparableVersion.UNKNOWN));
        assertEquals("UNKNOWN", ComparableVersion.UNKNOWN.toString());
    }

    @Test
    public void sortsVersions() {
        List<ComparableVersion> versions = new ArrayList<>(Arrays.asList(
                v("10"), v("2.10"), v("2.9.1"), v("2"), v("2.9"), v("1.0.0")));
        Collections.sort(versions);
        // Parts compare as numbers, not text, so 2.9 sorts before 2.10, and a shorter version acts
        // as if padded with zeros, so 2 comes before 2.9.
        assertEquals("[1.0.0, 2, 2.9, 2.9.1, 2.10, 10]", versions.toString());
    }

    @Test
    public void comparesAgainstVersionsAndNumbers() {
        ComparableVersion version = v("6.9.2");
        assertTrue(version.isGreaterThanOrEqualTo(v("6.9.2")));
        assertFalse(version.isGreaterThanOrEqualTo(v("6.10")));
        assertTrue(version.isGreaterThanOrEqualTo(6));
        assertFalse(version.isGreaterThanOrEqualTo(7));
        assertTrue(version.isGreaterThanOrEqualTo(6, 9));
        assertFalse(version.isGreaterThanOrEqualTo(6, 10));
        assertTrue(version.isGreaterThanOrEqualTo(6, 9, 2));
        assertFalse(version.isGreaterThanOrEqualTo(6, 9, 3));

        assertTrue(version.isLowerThan(v("6.10")));
        assertFalse(version.isLowerThan(v("6.9.2")));
        assertTrue(version.isLowerThan(7));
        assertFalse(version.isLowerThan(6));
        assertTrue(version.isLowerThan(6, 10));
        assertFalse(version.isLowerThan(6, 9));
        assertTrue(version.isLowerThan(6, 9, 3));
        assertFalse(version.isLowerThan(6, 9, 2));

        assertTrue(version.isLowerThanOrEqualTo(v("6.9.2")));
        assertFalse(version.isLowerThanOrEqualTo(v("6.9.1")));
    }

    @Test
    public void lengthIsIgnoredByCompareToButKeptByEquals() {
        // compareTo ignores how many parts a version has, but equals does not, so 3 and 3.0.0
        // compare as equal without being equal objects. UNKNOWN likewise compares like 0.0.0.
        assertEquals(0, v("3").compareTo(v("3.0.0")));
        assertNotEquals(v("3"), v("3.0.0"));
        assertEquals(0, ComparableVersion.UNKNOWN.compareTo(v("0.0.0")));
        assertNotEquals(ComparableVersion.UNKNOWN, v("0.0.0"));
    }

    @Test
    public void usesVersionsAsKeys() {
        List<ComparableVersion> keys = Arrays.asList(v("5"), v("5.1"), v("5.1.0"), v("5.1"));
        // 5 and 5.0 share a hash code yet are not equal. The HashSet keeps 5, 5.1 and 5.1.0,
        // dropping only the repeated 5.1, so it holds 3. The TreeSet relies on compareTo, so 5.1
        // and 5.1.0 collapse and it holds 2.
        assertEquals(v("5").hashCode(), v("5.0").hashCode());
        assertEquals(3, new HashSet<>(keys).size());
        assertEquals(2, new TreeSet<>(keys).size());
    }

    @Test
    public void truncatesVersion() {
        ComparableVersion version = v("9.8.7");
        assertEquals(v("9.8"), version.truncate(2));
        assertEquals(v("9"), version.truncate(1));
    }

    @Test
    public void truncateLimits() {
        ComparableVersion version = v("9.8");
        // When the requested length is at least the current one, truncate returns the same
        // instance rather than a copy.
        assertSame(version, version.truncate(2));
        assertSame(version, version.truncate(3));
        // UNKNOWN.truncate(0) returns UNKNOWN, whereas 9.8.truncate(0) below throws.
        assertSame(ComparableVersion.UNKNOWN, ComparableVersion.UNKNOWN.truncate(0));
        assertEquals("Argument should be >= 1",
                assertThrows(IllegalArgumentException.class, () -> version.truncate(0)).getMessage());
    }

    @Test
    public void storesAndRestoresVersions() throws Exception {
        for (ComparableVersion version : Arrays.asList(v("4.2.1"), ComparableVersion.UNKNOWN)) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
                out.writeObject(version);
            }
            try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray()))) {
                // A restored UNKNOWN only has to be equal to the original, not the same instance.
                assertEquals(version, in.readObject());
            }
        }
    }
}

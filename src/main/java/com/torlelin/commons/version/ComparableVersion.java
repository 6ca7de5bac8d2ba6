package com.torlelin.commons.version;

import java.io.Serializable;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;
import javax.annotation.concurrent.Immutable;

/**
 * A class that represents version {@code major[.minor[.micro]]}. It is comparable, therefore, applications can check
 * to see if a version is for example greater than {@code 6.0}.
 */
@ParametersAreNonnullByDefault
@Immutable
public class ComparableVersion implements Comparable<ComparableVersion>, Serializable {

    /**
     * Length 0 makes this print as UNKNOWN, yet it still compares equal to 0.0.0 through
     * compareTo.
     */
    public static final ComparableVersion UNKNOWN = new ComparableVersion(0, 0, 0, 0);

    /**
     * Only ASCII digits separated by dots are accepted, so there is no sign, and at most three
     * parts are allowed.
     */
    private static final Pattern PATTERN = Pattern.compile("(\\d+)(?:\\.(\\d+))?(?:\\.(\\d+))?");

    private static final long serialVersionUID = 1L;

    private static final Logger LOGGER = Logger.getLogger(ComparableVersion.class.getName());
    private final int length;
    private final int major;
    private final int minor;
    private final int micro;

    private ComparableVersion(int length, int major, int minor, int micro) {
        // This is checked only when assertions are enabled; public constructors always pass 1 to
        // 3.
        assert (length >= 0) && (length <= 3);
        this.length = length;
        this.major = major;
        this.minor = minor;
        this.micro = micro;
    }

    /**
     * Creates an instance with the given major version number.
     *
     * @param major the major version number.
     */
    public ComparableVersion(int major) {
        this(1, major, 0, 0);
    }

    /**
     * Creates an instance with the given major and minor version number.
     * @param major    the major version number.
     * @param minor    the minor version number.
     */
    public ComparableVersion(int major, int minor) {
        this(2, major, minor, 0);
    }

    /**
     * Creates an instance with the given major, minor and micro version number.
     *
     * @param major the major version number.
     * @param minor the minor version number.
     * @param micro the micro version number.
     */
    public ComparableVersion(int major, int minor, int micro) {
        this(3, major, minor, micro);
    }


    /**
     * Creates a new version with the given version string.
     *
     * @throws IllegalArgumentException if the string is {@code null} or empty or invalid.
     */
    public ComparableVersion(String version) {
        if ((version == null) || version.isEmpty()) {
            throw new IllegalArgumentException("Null or empty string");
        }

        Matcher matcher = PATTERN.matcher(version);
        // Unlike parse, this requires the whole string to match, so "6.2-beta" is rejected here.
        if (!matcher.matches()) {
            throw new IllegalArgumentException("Invalid version \"" + version + '"');
        }

        int groupCount = 3;
        // Group 1 always matches, so this stops at 1 at the latest; for example, "6.2" gives a
        // length of 2.
        while (matcher.group(groupCount) == null) {
            groupCount--;
        }

        this.length = groupCount;
        // A part too large for an int, such as "99999999999", throws NumberFormatException, which
        // is a kind of IllegalArgumentException.
        this.major = Integer.parseInt(matcher.group(1));
        this.minor = (length >= 2) ? Integer.parseInt(matcher.group(2)) : 0;
        this.micro = (length >= 3) ? Integer.parseInt(matcher.group(3)) : 0;
    }

    /**
     * Returns the major version number.
     */
    public int getMajor() {
        return major;
    }

    /**
     * Returns the micro version number.
     */
    public int getMicro() {
        return micro;
    }

    /**
     * Returns the minor version number.
     */
    public int getMinor() {
        return minor;
    }

    /**
     * Only the parts that were actually given are returned: 6 gives {6}, and UNKNOWN gives an
     * empty array.
     */
    int[] asArray() {
        switch (length) {
            case 0:
                return new int[0];
            case 1:
                return new int[]{major};
            case 2:
                return new int[]{major, minor};
            default:
                return new int[]{major, minor, micro};
        }
    }

    @Override
    public int compareTo(ComparableVersion v) {
        // Length is ignored here, so 6, 6.0 and 6.0.0 compare as 0, though equals tells them
        // apart.
        int result = Integer.compare(major, v.major);
        if (result != 0) {
            return result;
        }

        result = Integer.compare(minor, v.minor);
        if (result != 0) {
            return result;
        }

        return Integer.compare(micro, v.micro);
    }

    private int compareTo(int major, int minor, int micro) {
        int result = Integer.compare(this.major, major);
        if (result != 0) {
            return result;
        }

        result = Integer.compare(this.minor, minor);
        if (result != 0) {
            return result;
        }

        return Integer.compare(this.micro, micro);
    }

    public boolean isGreaterThanOrEqualTo(ComparableVersion v) {
        return compareTo(v) >= 0;
    }

    /**
     * Only major is compared, so 6.9 counts as greater than or equal to 6, and 6.9 is not lower
     * than 6.
     */
    public boolean isGreaterThanOrEqualTo(int major) {
        return this.major >= major;
    }

    public boolean isGreaterThanOrEqualTo(int major, int minor) {
        return compareTo(major, minor, 0) >= 0;
    }

    public boolean isGreaterThanOrEqualTo(int major, int minor, int micro) {
        return compareTo(major, minor, micro) >= 0;
    }

    public boolean isLowerThan(ComparableVersion v) {
        return compareTo(v) < 0;
    }

    public boolean isLowerThan(int major) {
        return this.major < major;
    }

    public boolean isLowerThan(int major, int minor) {
        return compareTo(major, minor, 0) < 0;
    }

    public boolean isLowerThan(int major, int minor, int micro) {
        return compareTo(major, minor, micro) < 0;
    }

    public boolean isLowerThanOrEqualTo(ComparableVersion v) {
        return compareTo(v) <= 0;
    }

    @Override
    public String toString() {
        switch (length) {
            case 0:
                return "UNKNOWN";
            case 1:
                return String.valueOf(major);
            case 2:
                return major + "." + minor;
            default:
                return major + "." + minor + "." + micro;
        }
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if ((o == null) || (getClass() != o.getClass())) {
            return false;
        }
        ComparableVersion other = (ComparableVersion) o;
        // Length takes part in equality, so new ComparableVersion(6) is not equal to new
        // ComparableVersion(6, 0).
        return (length == other.length) && (major == other.major) && (minor == other.minor) && (micro == other.micro);
    }

    @Override
    public int hashCode() {
        // Length is left out, which still keeps equal objects on the same hash; 6 and 6.0 share
        // one.
        int result = major;
        result = 31 * result + minor;
        result = 31 * result + micro;
        return result;
    }

    /**
     * Parses the given version string and returns a new instance of {@code ComparableVersion}. No matter the given
     * string, the object returned is not {@code null}.
     *
     * @param s the string to parse.
     */
    @Nonnull
    public static ComparableVersion parse(@CheckForNull String s) {
        if ((s == null) || s.isEmpty()) {
            return UNKNOWN;
        }

        Matcher matcher = PATTERN.matcher(s);
        // Only a prefix must match, so trailing text is dropped: "6.2-beta" yields 6.2.
        if (!matcher.lookingAt()) {
            LOGGER.severe("Invalid version \"" + s + '"');
            return UNKNOWN;
        }

        int groupCount = 3;
        while (matcher.group(groupCount) == null) {
            groupCount--;
        }

        ComparableVersion version = null;
        // An int overflow in any part is logged, and the method returns UNKNOWN instead of
        // throwing.
        try {
            switch (groupCount) {
                case 1:
                    version = new ComparableVersion(Integer.parseInt(matcher.group(1)));
                    break;
                case 2:
                    version = new ComparableVersion(Integer.parseInt(matcher.group(1)),
                            Integer.parseInt(matcher.group(2)));
                    break;
                case 3:
                    version = new ComparableVersion(Integer.parseInt(matcher.group(1)),
                            Integer.parseInt(matcher.group(2)),
                            Integer.parseInt(matcher.group(3)));
                    break;
            }
        } catch (NumberFormatException e) {
            LOGGER.severe("Error parsing version \"" + s + '"');
        }

        return (version != null) ? version : UNKNOWN;
    }

    /**
     * Returns a new instance with no more than {@code length} pieces in its string representation. Examples:
     * <p>
     * {@code new ComparableVersion(6, 2).truncate(2)} returns {@code 6.2}<br/>
     * {@code new ComparableVersion(6, 2, 1).truncate(2)} returns {@code 6.2}<br/>
     * {@code new ComparableVersion(6).truncate(2)} returns {@code 6}<br/>
     * {@code new ComparableVersion(6, 2).truncate(1)} returns {@code 6}<br/>
     * {@code new ComparableVersion(6, 2, 1).truncate(1)} returns {@code 6}<br/>
     *
     * @param length the maximum number of pieces in the returned version. If the given value is greater than or equal
     *               to the current length of this version, this method returns {@code this}.
     * @return a version with no more than {@code length} pieces in its string representation.
     */
    @Nonnull
    public ComparableVersion truncate(int length) {
        // This runs before the argument check, so truncate(0) on UNKNOWN returns UNKNOWN rather
        // than throwing.
        if (this.length <= length) {
            return this;
        }

        if (length < 1) {
            throw new IllegalArgumentException("Argument should be >= 1");
        }

        // Length is below 3 here, so micro is always dropped, for example 6.2.1 truncated to 2
        // gives 6.2.
        return new ComparableVersion(length, major, (length >= 2) ? minor : 0, 0);
    }
}

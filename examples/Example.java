import com.torlelin.commons.version.ComparableVersion;

/** A short caller of ComparableVersion; run it on the built classes, see README.md. */
public class Example {
    public static void main(String[] args) {
        ComparableVersion fromNumbers = new ComparableVersion(2, 9, 1);
        ComparableVersion fromString = new ComparableVersion("2.10");
        System.out.println(fromNumbers + " and " + fromString);
        System.out.println(ComparableVersion.parse("8.1-rc2"));
        System.out.println(ComparableVersion.parse("beta"));
        System.out.println(fromNumbers + " < " + fromString + ": " + fromNumbers.isLowerThan(fromString));
        System.out.println(fromNumbers.truncate(1));
    }
}

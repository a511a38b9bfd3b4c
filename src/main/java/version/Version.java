/*
 * Immutable major.minor.patch version whose components must each be 0 to 255. The constructor
 * packs them into one int, and comparison, equality and hashing all use that packed value, so two
 * versions are equal exactly when all three parts match. DEFAULT comes from VersionFactory.
 */
package version;

public final class Version implements Comparable<Version> {
    public static final Version DEFAULT = VersionFactory.create();
    private final int major;
    private final int minor;
    private final int packed;
    private final int patch;

    public Version(int major, int minor, int patch) {
        this.major = major;
        this.minor = minor;
        this.patch = patch;
        this.packed = pack(major, minor, patch);
    }

    // Packs the three components into one int, one byte each.
    private final int pack(int major, int minor, int patch) {
        boolean inRange = true;
        if (!((0 <= major && major <= 255) && (0 <= minor && minor <= 255)) || !(0 <= patch && patch <= 255)) {
            inRange = false;
        }
        if (inRange) {
            // Example: 1.5.10 packs to 65536 + 1280 + 10 = 66826.
            return (major << 16) + (minor << 8) + patch;
        }
        throw new IllegalArgumentException("Version components are out of range: " + major + "." + minor + "." + patch);
    }

    @Override
    public int compareTo(Version version) {
        // Packed values lie between 0 and 16777215, so the subtraction cannot overflow, and its
        // sign orders by major, then minor, then patch.
        return this.packed - version.packed;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        Version version = obj instanceof Version ? (Version) obj : null;
        if (version != null) {
            return this.packed == version.packed;
        }
        return false;
    }

    @Override
    public int hashCode() {
        return this.packed;
    }

    @Override
    public String toString() {
        return this.major + "." + this.minor + "." + this.patch;
    }
}

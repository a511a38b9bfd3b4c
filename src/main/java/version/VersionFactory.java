/*
 * Package-private source of the default version, 1.5.10, used for Version.DEFAULT.
 */
package version;

final class VersionFactory {
    public static final Version create() {
        return new Version(1, 5, 10);
    }
}

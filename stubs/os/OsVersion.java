// Stand-in for the maker's OS-version wrapper (os.OsVersion): the level of the maker's OS the
// device runs. A device without that OS has no level, which the callers read as 0 ("unknown").
package os;

public final class OsVersion {
    private OsVersion() {
    }

    public static int getLevel() {
        return SystemPropertyReader.getInt("ro.build.version.os_level", 0);
    }
}

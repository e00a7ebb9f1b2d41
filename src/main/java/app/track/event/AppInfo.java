/*
 * Carries a package name, version name and app label, copied field by field from a mutable
 * AppInfoData.
 */
package app.track.event;

public final class AppInfo {
    /**
     * Shared placeholder with all fields empty; AppInfo defines no equals, so callers detect it by
     * identity.
     */
    public static final AppInfo EMPTY = new AppInfo();
    public String packageName;
    public String versionName;
    public String appName;

    public static final class AppInfoData {
        public String packageName;
        public String versionName;
        public String appName;

        public AppInfoData() {
        }
    }

    public AppInfo() {
        this.packageName = "";
        this.versionName = "";
        this.appName = "";
    }

    public AppInfo(AppInfoData data) {
        this.packageName = data.packageName;
        this.versionName = data.versionName;
        this.appName = data.appName;
    }
}

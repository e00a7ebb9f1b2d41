package app.settings;

import java.util.Objects;

public final class AppEntry {
    /**
     * 应用包名
     */
    public final String packageName;
    /**
     * 应用名字
     */
    public String appName;
    /**
     * 是否可用， true 表示有录音开关， false 表示展示“三方应用适配指导”
     */
    public boolean enabled;
    /**
     * 应用图标的资源 id
     */
    public int iconResId;
    /**
     * 录音开关是否打开
     */
    public final boolean checked;

    /**
     * appName, enabled and iconResId keep their defaults (null, false, 0) until the caller sets
     * them.
     */
    public AppEntry(String packageName, boolean checked) {
        this.packageName = packageName;
        this.checked = checked;
    }

    /**
     * appName and iconResId are ignored, so entries differing only in label or icon are
     * equal.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || AppEntry.class != obj.getClass()) {
            return false;
        }

        AppEntry other = (AppEntry) obj;
        if (this.checked != other.checked ||
                !Objects.equals(this.packageName, other.packageName)
                || this.enabled != other.enabled) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        // Uses a subset of the fields compared in equals, so equal entries always hash alike.
        return Objects.hash(packageName, checked);
    }

    @Override
    public String toString() {
        return "appName: " + appName + "  " + "packageName: " + packageName + " check:" + checked;
    }
}

// Stand-in for the maker's app-switch observer filter (com.oplus.app.OplusAppSwitchConfig):
// type 1 lists activity class names, type 2 package names.
package com.oplus.app;

import android.content.ComponentName;

import java.util.ArrayList;
import java.util.List;

public final class OplusAppSwitchConfig {
    public final List<String> activities = new ArrayList<>();
    public final List<String> packages = new ArrayList<>();

    public void addAppConfig(int type, List<String> names) {
        if (type == 1) {
            activities.addAll(names);
        } else if (type == 2) {
            packages.addAll(names);
        }
    }

    boolean matches(ComponentName component) {
        return activities.contains(component.getClassName()) || packages.contains(component.getPackageName());
    }
}

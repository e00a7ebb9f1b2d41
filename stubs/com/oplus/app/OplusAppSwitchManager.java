// Stand-in for the maker's system app-switch service client (com.oplus.app.OplusAppSwitchManager):
// observers register with a config of activity names (type 1) and package names (type 2); the
// activity enter/exit events that a test or the start command sends in the system's place reach
// every observer whose config lists the activity or its package.
package com.oplus.app;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import java.util.LinkedHashMap;
import java.util.Map;

public final class OplusAppSwitchManager {
    private static final OplusAppSwitchManager INSTANCE = new OplusAppSwitchManager();
    private final Map<OnAppSwitchObserver, OplusAppSwitchConfig> observers = new LinkedHashMap<>();

    public interface OnAppSwitchObserver {
        void onAppEnter(OplusAppEnterInfo info);

        void onAppExit(OplusAppExitInfo info);

        void onActivityEnter(OplusAppEnterInfo info);

        void onActivityExit(OplusAppExitInfo info);
    }

    public static OplusAppSwitchManager getInstance() {
        return INSTANCE;
    }

    public synchronized boolean registerAppSwitchObserver(Context context, OnAppSwitchObserver observer,
            OplusAppSwitchConfig config) {
        observers.put(observer, config);
        return true;
    }

    public synchronized boolean unregisterAppSwitchObserver(Context context, OnAppSwitchObserver observer) {
        return observers.remove(observer) != null;
    }

    /** The system's side: the activity {@code component} came to the front. */
    public void dispatchActivityEnter(ComponentName component) {
        OplusAppEnterInfo info = new OplusAppEnterInfo();
        info.targetName = component.getClassName();
        info.intent = new Intent().setComponent(component);
        for (Map.Entry<OnAppSwitchObserver, OplusAppSwitchConfig> e : snapshot().entrySet()) {
            if (e.getValue() == null || e.getValue().matches(component)) {
                e.getKey().onActivityEnter(info);
            }
        }
    }

    /** The system's side: the activity {@code component} left the front. */
    public void dispatchActivityExit(ComponentName component) {
        OplusAppExitInfo info = new OplusAppExitInfo();
        info.targetName = component.getClassName();
        for (Map.Entry<OnAppSwitchObserver, OplusAppSwitchConfig> e : snapshot().entrySet()) {
            if (e.getValue() == null || e.getValue().matches(component)) {
                e.getKey().onActivityExit(info);
            }
        }
    }

    private synchronized Map<OnAppSwitchObserver, OplusAppSwitchConfig> snapshot() {
        return new LinkedHashMap<>(observers);
    }
}

/*
 * Calls Start.startUp during attachBaseContext, before the application's onCreate runs, but only
 * when the start command's property is set.
 */
package com.oplus.audiomonitor;

import android.content.Context;

/**
 * Robolectric runs this in place of AudioApplication. Under the start command it starts the
 * stand-ins and applies the options before the app's onCreate, as they would be on a device at
 * start-up; in tests it is AudioApplication unchanged.
 */
public class TestAudioApplication extends AudioApplication {
    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        if (System.getProperty("start.args") != null) {
            Start.startUp(this);
        }
    }
}

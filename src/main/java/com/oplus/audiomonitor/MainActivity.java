/*
 * Shows the activity_main layout and nothing else; the activity holds no state of its own.
 */
package com.oplus.audiomonitor;

import android.app.Activity;
import android.os.Bundle;

public class MainActivity extends Activity {
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
    }
}

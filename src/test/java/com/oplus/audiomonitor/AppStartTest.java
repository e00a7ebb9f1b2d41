/*
 * Starts the launcher activity through its full create-to-resume setup and checks what its content
 * view holds.
 */
package com.oplus.audiomonitor;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
    @Test
    public void launcherActivityShowsMainLayout() {
        Activity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ViewGroup content = activity.findViewById(android.R.id.content);
        // The first child of the content frame is the root of the layout that the activity set.
        assertTrue(content.getChildAt(0) instanceof FrameLayout);
    }
}

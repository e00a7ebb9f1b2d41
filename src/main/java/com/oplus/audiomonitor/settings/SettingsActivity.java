/*
 * Hosts the settings fragment under the tag setting_fragment in the rootView container. It
 * forwards permission results and multi-window focus changes to that fragment. Every callback
 * finds the fragment by that tag, so the tag used when adding it and when looking it up must stay
 * the same.
 */
package com.oplus.audiomonitor.settings;

import android.os.Bundle;
import android.view.MenuItem;

import androidx.fragment.app.FragmentTransaction;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.oplus.audiomonitor.R;
import com.oplus.audiomonitor.base.BaseActivity;

import common.AppConfig;

import app.settings.SettingsFragment;

import app.audio.util.AudioLog;
import util.WindowInsetsHelper;

public class SettingsActivity extends BaseActivity {
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings_main);

        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();

        // After recreation the framework restores the tagged fragment, so it is reused instead of
        // a second instance being created; replace then puts it back in rootView.
        Fragment existing = getSupportFragmentManager().findFragmentByTag("setting_fragment");
        if (existing == null) {
            existing = new SettingsFragment();
            existing.setArguments(new Bundle());
        }
        transaction.replace(R.id.rootView, existing, "setting_fragment");
        transaction.commit();
        WindowInsetsHelper.apply(this, findViewById(R.id.rootView));
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        AudioLog.info("SettingsActivity", "onOptionsItemSelected item:" + item.getItemId());
        // A quick repeat click is swallowed and returns false before the home check, so even the
        // back arrow does nothing then.
        if (AppConfig.isQuickClick()) {
            AudioLog.info("SettingsActivity", "onOptionsItemSelected() isQuickClick return");
            return false;
        }else if(item.getItemId() == android.R.id.home){
            // Home ends the activity with RESULT_CANCELED, and the call still falls through to the
            // superclass.
            setResult(RESULT_CANCELED);
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Permission results are passed on by hand to the fragment found by tag; nothing happens
        // when it has not been added yet.
        SettingsFragment fragment = (SettingsFragment) getSupportFragmentManager().findFragmentByTag("setting_fragment");
        if (fragment != null) {
            fragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    public void onTopResumedActivityChanged(boolean isTopResumedActivity) {
        SettingsFragment fragment = (SettingsFragment) getSupportFragmentManager().findFragmentByTag("setting_fragment");
        // Preferences are refreshed only when this window regains top focus in multi-window mode,
        // where it can stay visible while another window was in front.
        if (fragment != null && isTopResumedActivity && isInMultiWindowMode()) {
            fragment.updatePreferences();
        }
    }
}

/*
 * Hosts the supported-apps fragment under the tag support_apps_fragment in rootView, the same way
 * the settings screen hosts its fragment. It reloads the fragment's app list when the window
 * regains top focus in multi-window mode.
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

import app.config.CloudConfigController;

import app.settings.SupportAppsFragment;

import app.audio.util.AudioLog;
import util.WindowInsetsHelper;

public class SupportAppsActivity extends BaseActivity {
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_support_apps);

        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();

        // Reuses the fragment restored after recreation instead of adding a second copy.
        Fragment existing = getSupportFragmentManager().findFragmentByTag("support_apps_fragment");
        if (existing == null) {
            existing = new SupportAppsFragment();
            existing.setArguments(new Bundle());
        }
        transaction.replace(R.id.rootView, existing, "support_apps_fragment");
        transaction.commit();
        WindowInsetsHelper.apply(this, findViewById(R.id.rootView));
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        AudioLog.info("SupportAppsActivity", "onOptionsItemSelected item:" + item.getItemId());
        // A quick repeat click returns false before the home check, so home is ignored in that
        // case too.
        if (AppConfig.isQuickClick()) {
            AudioLog.info("SupportAppsActivity", "onOptionsItemSelected() isQuickClick return");
            return false;
        }else if(item.getItemId() == android.R.id.home){
            setResult(RESULT_CANCELED);
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    public void onTopResumedActivityChanged(boolean isTopResumedActivity) {
        SupportAppsFragment supportAppsFragment = (SupportAppsFragment) getSupportFragmentManager().findFragmentByTag("support_apps_fragment");
        // The list is reloaded only when the fragment exists, this window has just become
        // top-resumed in multi-window mode, and the cloud flag isOpenThirdSummary is set; each
        // reload runs a new LoadAppsTask.
        if (supportAppsFragment != null && isTopResumedActivity && isInMultiWindowMode() && CloudConfigController.isOpenThirdSummary) {
            supportAppsFragment.new LoadAppsTask().execute();
        }
    }
}

/*
 * Hosts PrivacyPolicyInfoFragment in root_layout, maps the toolbar home item to back, and on
 * destroy hands control back to the settings panel.
 */
package com.oplus.audiomonitor.privacypolicy

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.MenuItem
import com.oplus.audiomonitor.R
import com.oplus.audiomonitor.base.BaseActivity
import app.settings.SettingsFragment

class PrivacyPolicyActivity : BaseActivity() {
    @SuppressLint("CommitTransaction")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_privacy_policy)

        val fragment = PrivacyPolicyInfoFragment()
        val transaction = supportFragmentManager.beginTransaction()
        transaction.add(R.id.root_layout, fragment, "privacy_info_fragment")
        transaction.commit()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Home goes to onBackPressed and still falls through to the default handling.
        if (item.itemId == android.R.id.home) {
            onBackPressed()
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onDestroy() {
        super.onDestroy()
        // The settings commit panel is shown again only when its window type differs from -100 and
        // a panel exists; needCommit is set first.
        if (SettingsFragment.panelWindowType != -100 && SettingsFragment.commitPanel != null) {
            SettingsFragment.needCommit = true
            SettingsFragment.commitPanel?.show()
        }
    }
}

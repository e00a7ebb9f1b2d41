/*
 * onCreateView first lets PreferenceFragmentCompat build its view. It then installs the activity's
 * toolbar as the action bar, sets the title and back arrow, and hands the view to
 * setupPreferences, whose return value becomes the fragment's view. onCreatePreferences adds
 * nothing, so every preference comes from setupPreferences overrides.
 */
package app.settings;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.preference.PreferenceFragmentCompat;

import com.oplus.audiomonitor.R;

/**
 * Base of the preference screens: the host's toolbar shows getTitleResId() with a back arrow, and
 * setupPreferences builds the screen once the list view exists.
 */
public abstract class BasePreferenceFragment extends PreferenceFragmentCompat {

    public abstract int getTitleResId();

    public View setupPreferences(View view, Bundle savedInstanceState) {
        return view;
    }

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        // The host must be an AppCompatActivity, or this cast throws.
        AppCompatActivity activity = (AppCompatActivity) getActivity();
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        // Without a toolbar view, the activity keeps whatever action bar it already has; if there
        // is none, the title step is skipped.
        if (toolbar != null) {
            activity.setSupportActionBar(toolbar);
        }
        ActionBar actionBar = activity.getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(getTitleResId());
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        return setupPreferences(view, savedInstanceState);
    }
}

// Stand-in for the maker's UI-kit switch preference: an androidx SwitchPreferenceCompat; i0 is the
// kit's card-position field, which the app resets to 0 (it changes nothing here).
package com.coui.appcompat.preference;

import android.content.Context;
import android.util.AttributeSet;

import androidx.preference.SwitchPreferenceCompat;

public class COUISwitchPreference extends SwitchPreferenceCompat {
    public int i0;

    public COUISwitchPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void notifyChanged() {
        super.notifyChanged();
    }
}

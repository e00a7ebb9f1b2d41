// Stand-in for the maker's UI-kit "jump" preference (an entry that opens another screen): an
// androidx Preference; d0 is the kit's card-position field, which the app resets to 0.
package com.coui.appcompat.preference;

import android.content.Context;
import android.util.AttributeSet;

import androidx.preference.Preference;

public class COUIJumpPreference extends Preference {
    public int d0;

    public COUIJumpPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void notifyChanged() {
        super.notifyChanged();
    }
}

// Stand-in for the maker's UI-kit toolbar: an appcompat Toolbar (title, navigation icon and its
// click listener are the library's).
package com.coui.appcompat.toolbar;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.Toolbar;

public class COUIToolbar extends Toolbar {
    public COUIToolbar(Context context) {
        super(context);
    }

    public COUIToolbar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}

/*
 * Exposes a view's accessibility pane title as a TagProperty of CharSequence values, reading and
 * writing it through the ViewSupport.Api28Impl accessors.
 */
package view.tags;

import android.text.TextUtils;
import android.view.View;

public final class PaneTitleProperty extends ViewSupport.TagProperty {
    public PaneTitleProperty(int key) {
        super(key, CharSequence.class, 8, 28);
    }

    @Override
    public final Object getValue(View view) {
        return ViewSupport.Api28Impl.getAccessibilityPaneTitle(view);
    }

    @Override
    public final void setValue(View view, Object value) {
        // A value of another type throws ClassCastException here, while null passes the cast and
        // reaches the setter.
        ViewSupport.Api28Impl.setAccessibilityPaneTitle(view, (CharSequence) value);
    }

    @Override
    public final boolean isDifferent(Object oldValue, Object newValue) {
        // TextUtils.equals compares characters, so distinct objects with the same text count as
        // unchanged, and two nulls are equal.
        return !TextUtils.equals((CharSequence) oldValue, (CharSequence) newValue);
    }
}

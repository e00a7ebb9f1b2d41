/*
 * Exposes a view's screen-reader-focusable flag as a TagProperty of Boolean values, reading and
 * writing through ViewSupport.Api28Impl and comparing through TagProperty.booleansEqual.
 */
package view.tags;

import android.view.View;

public final class ScreenReaderFocusableProperty extends ViewSupport.TagProperty {
    public ScreenReaderFocusableProperty(int key) {
        super(key, Boolean.class, 0, 28);
    }

    @Override
    public final Object getValue(View view) {
        return ViewSupport.Api28Impl.isScreenReaderFocusable(view);
    }

    @Override
    public final void setValue(View view, Object value) {
        // The value must be a Boolean or null; any other type throws ClassCastException before the
        // accessor runs.
        ViewSupport.Api28Impl.setScreenReaderFocusable(view, (Boolean) value);
    }

    @Override
    public final boolean isDifferent(Object oldValue, Object newValue) {
        // Both values are cast before comparing, so a non-Boolean value throws ClassCastException
        // here as well.
        return !ViewSupport.TagProperty.booleansEqual((Boolean) oldValue, (Boolean) newValue);
    }
}

/*
 * Exposes a view's state description as a tag property: reads and writes go through the API 30
 * helpers, and a change is reported only when the text content differs.
 */
package view.tags;

import android.text.TextUtils;
import android.view.View;

public final class StateDescriptionProperty extends ViewSupport.TagProperty {
    public StateDescriptionProperty(int key) {
        // The last argument is minSdk, 30, which matches the API 30 calls made below.
        super(key, CharSequence.class, 64, 30);
    }

    @Override
    public final Object getValue(View view) {
        return ViewSupport.Api30Impl.getStateDescription(view);
    }

    @Override
    public final void setValue(View view, Object value) {
        ViewSupport.Api30Impl.setStateDescription(view, (CharSequence) value);
    }

    @Override
    public final boolean isDifferent(Object oldValue, Object newValue) {
        // Content comparison means a new CharSequence with identical text is not treated as a
        // change; null equals only null.
        return !TextUtils.equals((CharSequence) oldValue, (CharSequence) newValue);
    }
}

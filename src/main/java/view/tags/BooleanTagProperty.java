package view.tags;

import android.view.View;

public final class BooleanTagProperty extends ViewSupport.TagProperty {
    public BooleanTagProperty(int i) {
        super(i, Boolean.class, 0, 28);
    }

    @Override
    public final Object getValue(View view) {
        return ViewSupport.ViewTagAccessor.getFlag(view);
    }

    @Override
    public final void setValue(View view, Object obj) {
        // The value must be a Boolean or null; any other type throws ClassCastException before the
        // accessor runs.
        ViewSupport.ViewTagAccessor.setFlag(view, (Boolean) obj);
    }

    @Override
    public final boolean isDifferent(Object obj, Object obj2) {
        return !ViewSupport.TagProperty.booleansEqual((Boolean) obj, (Boolean) obj2);
    }
}

package view.tags;

import android.text.TextUtils;
import android.view.View;

public final class CharSequenceTagProperty extends ViewSupport.TagProperty {
    public CharSequenceTagProperty(int i) {
        super(i, CharSequence.class, 8, 28);
    }

    @Override
    public final Object getValue(View view) {
        return ViewSupport.ViewTagAccessor.getText(view);
    }

    @Override
    public final void setValue(View view, Object obj) {
        ViewSupport.ViewTagAccessor.setText(view, (CharSequence) obj);
    }

    @Override
    public final boolean isDifferent(Object obj, Object obj2) {
        // TextUtils.equals compares characters, so distinct objects with the same text count as
        // unchanged, and two nulls are equal.
        return !TextUtils.equals((CharSequence) obj, (CharSequence) obj2);
    }
}

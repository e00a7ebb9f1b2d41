package view.tags;

import android.text.TextUtils;
import android.view.View;

public final class CharSequenceTagPropertyAlt extends ViewSupport.TagProperty {
    public CharSequenceTagPropertyAlt(int i) {
        super(i, CharSequence.class, 64, 30);
    }

    @Override
    public final Object getValue(View view) {
        return ViewSupport.AltTextTagAccessor.getText(view);
    }

    @Override
    public final void setValue(View view, Object obj) {
        ViewSupport.AltTextTagAccessor.setText(view, (CharSequence) obj);
    }

    @Override
    public final boolean isDifferent(Object obj, Object obj2) {
        // Content comparison means a new CharSequence with identical text is not treated as a
        // change; null equals only null.
        return !TextUtils.equals((CharSequence) obj, (CharSequence) obj2);
    }
}

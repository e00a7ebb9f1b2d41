// Stand-in for the maker's UI-kit clickable text span: a link drawn in the theme's accent colour,
// without underline, whose tap goes to the callback.
package span;

import android.content.Context;
import android.graphics.Color;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.util.TypedValue;
import android.view.View;

import androidx.core.content.ContextCompat;

public class ClickableSpanHelper extends ClickableSpan {
    public ClickableSpanCallback callback;
    private final int linkColor;

    public ClickableSpanHelper(Context context) {
        TypedValue value = new TypedValue();
        if (!context.getTheme().resolveAttribute(android.R.attr.colorAccent, value, true)) {
            linkColor = Color.BLUE;
        } else if (value.type >= TypedValue.TYPE_FIRST_COLOR_INT && value.type <= TypedValue.TYPE_LAST_COLOR_INT) {
            linkColor = value.data;
        } else {
            linkColor = ContextCompat.getColor(context, value.resourceId);
        }
    }

    @Override
    public void onClick(View widget) {
        if (callback != null) {
            callback.onSpanClick();
        }
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        ds.setColor(linkColor);
        ds.setUnderlineText(false);
    }

    public interface ClickableSpanCallback {
        void onSpanClick();
    }
}

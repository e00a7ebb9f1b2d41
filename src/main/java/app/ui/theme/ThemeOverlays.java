/*
 * Builds a context that carries the Material theme overlay named by the materialThemeOverlay
 * attribute, resolved from the given attributes, default style attribute and default style
 * resource. If no overlay is set, or the context is already a wrapper with that same theme, the
 * original context is returned. Otherwise the new wrapper gets the view's own theme attribute
 * applied on top of the overlay.
 */
package app.ui.theme;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.appcompat.view.ContextThemeWrapper;

import com.google.android.material.R;

public final class ThemeOverlays {
    /**
     * The index order matters: getResourceId(0) below reads android:theme and getResourceId(1)
     * reads the library's theme attribute.
     */
    public static final int[] themeAttrs = {android.R.attr.theme, R.attr.theme};
    public static final int[] overlayAttrs = {R.attr.materialThemeOverlay};

    // Wraps the context with the overlay theme unless no overlay is set or it is already applied.
    public static Context createThemedContext(Context context, AttributeSet attributeSet, int defStyleAttr, int defStyleRes) {
        ContextThemeWrapper wrapper;
        // A resource id of 0 from this lookup means no overlay was resolved, and the context is
        // returned unchanged.
        TypedArray styledAttributes = context.obtainStyledAttributes(attributeSet, overlayAttrs, defStyleAttr, defStyleRes);
        int resourceId = styledAttributes.getResourceId(0, 0);
        styledAttributes.recycle();
        boolean isWrapper = context instanceof ContextThemeWrapper;
        // Only a ContextThemeWrapper can be compared this way; any other context type always
        // counts as not yet applied.
        boolean alreadyApplied = isWrapper && ((ContextThemeWrapper) context).getThemeResId() == resourceId;
        if (resourceId == 0 || alreadyApplied) {
            return context;
        }
        wrapper = new ContextThemeWrapper(context, resourceId);
        // android:theme wins over R.attr.theme; it is applied with force on top of the
        // overlay.
        TypedArray themeAttributes = context.obtainStyledAttributes(attributeSet, themeAttrs);
        // Both theme attributes are read with no default style, so only values from the attribute
        // set itself are found.
        int themeId = themeAttributes.getResourceId(0, 0);
        int appThemeId = themeAttributes.getResourceId(1, 0);
        themeAttributes.recycle();
        if (themeId == 0) {
            themeId = appThemeId;
        }
        if (themeId != 0) {
            // Passing true for force makes this theme's values replace any that the overlay
            // already set in the wrapper.
            wrapper.getTheme().applyStyle(themeId, true);
        }
        return wrapper;
    }
}

/*
 * Text view that applies a line height taken from attributes when textAppearanceLineHeightEnabled
 * resolves to true, which is the default. The constructor first reads android:lineHeight, then
 * lineHeight, from the view's own attributes. Only if neither gives a size does it fall back to
 * the line height in the view's textAppearance. setTextAppearance applies the same appearance
 * lookup on later changes. resolveLineHeight handles both direct dimensions and references to
 * theme attributes.
 */
package appearance;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;

import androidx.appcompat.widget.AppCompatTextView;

import com.google.android.material.R;
import com.google.android.material.resources.MaterialAttributes;
import app.ui.theme.ThemeOverlays;

public final class MaterialLineHeightTextView extends AppCompatTextView {
    public MaterialLineHeightTextView(Context context, AttributeSet attributeSet) {
        super(ThemeOverlays.createThemedContext(context, attributeSet, android.R.attr.textViewStyle, 0), attributeSet, android.R.attr.textViewStyle);
        Context themedContext = getContext();
        if (MaterialAttributes.resolveBoolean(themedContext, R.attr.textAppearanceLineHeightEnabled, true)) {
            Resources.Theme theme = themedContext.getTheme();
            int[] styleable = R.styleable.MaterialTextView;
            TypedArray lineHeightAttributes = theme.obtainStyledAttributes(attributeSet, styleable, android.R.attr.textViewStyle, 0);
            int lineHeight = resolveLineHeight(themedContext, lineHeightAttributes,
                    R.styleable.MaterialTextView_android_lineHeight, R.styleable.MaterialTextView_lineHeight);
            lineHeightAttributes.recycle();
            // -1 means neither attribute gave a size; the attributes are obtained again only to
            // read the textAppearance resource id.
            if (lineHeight == -1) {
                TypedArray viewAttributes = theme.obtainStyledAttributes(attributeSet, styleable, android.R.attr.textViewStyle, 0);
                int resourceId = viewAttributes.getResourceId(R.styleable.MaterialTextView_android_textAppearance, -1);
                viewAttributes.recycle();
                if (resourceId != -1) {
                    applyTextAppearanceLineHeight(resourceId, theme);
                }
            }
        }
    }

    public static int resolveLineHeight(Context context, TypedArray typedArray, int... attributes) {
        int lineHeight = -1;
        // Scans the attributes in order and stops at the first one giving a non-negative size, so
        // if both are set the platform attribute wins. If the first is missing (-1) and the second
        // is 20 px, the result is 20.
        for (int index = 0; index < attributes.length && lineHeight < 0; index++) {
            int attribute = attributes[index];
            TypedValue typedValue = new TypedValue();
            // A TYPE_ATTRIBUTE value refers to a theme attribute whose id is in typedValue.data,
            // so it is resolved against the context theme instead of being read directly.
            if (typedArray.getValue(attribute, typedValue) && typedValue.type == TypedValue.TYPE_ATTRIBUTE) {
                TypedArray themeAttributes = context.getTheme().obtainStyledAttributes(new int[]{typedValue.data});
                lineHeight = themeAttributes.getDimensionPixelSize(0, -1);
                themeAttributes.recycle();
            } else {
                lineHeight = typedArray.getDimensionPixelSize(attribute, -1);
            }
        }
        return lineHeight;
    }

    public final void applyTextAppearanceLineHeight(int resId, Resources.Theme theme) {
        TypedArray appearanceAttributes = theme.obtainStyledAttributes(resId, R.styleable.MaterialTextAppearance);
        int lineHeight = resolveLineHeight(getContext(), appearanceAttributes,
                R.styleable.MaterialTextAppearance_android_lineHeight, R.styleable.MaterialTextAppearance_lineHeight);
        appearanceAttributes.recycle();
        // A negative result means no line height was found, so the current one is kept.
        if (lineHeight >= 0) {
            setLineHeight(lineHeight);
        }
    }

    @Override
    public final void setTextAppearance(Context context, int resId) {
        super.setTextAppearance(context, resId);
        // Checked against the context passed in, not the view's own context.
        if (MaterialAttributes.resolveBoolean(context, R.attr.textAppearanceLineHeightEnabled, true)) {
            applyTextAppearanceLineHeight(resId, context.getTheme());
        }
    }
}

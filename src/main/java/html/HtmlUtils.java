/*
 * Converts HTML with HtmlCompat in legacy mode, then swaps each bold StyleSpan for a
 * sans-serif-medium TypefaceSpan with the same range and flags.
 */
package html;

import android.graphics.Typeface;
import android.text.SpannableStringBuilder;
import android.text.style.StyleSpan;
import android.text.style.TypefaceSpan;

import androidx.core.text.HtmlCompat;

/**
 * Parses string-resource HTML into a mutable spannable. Bold runs become the medium typeface, and
 * links stay URLSpans.
 */
public final class HtmlUtils {
    private HtmlUtils() {
    }

    public static SpannableStringBuilder parse(String html) {
        SpannableStringBuilder builder = new SpannableStringBuilder(HtmlCompat.fromHtml(html, HtmlCompat.FROM_HTML_MODE_LEGACY));
        Typeface medium = Typeface.create("sans-serif-medium", Typeface.NORMAL);
        // getSpans returns a new array, so removing and adding spans inside the loop does not
        // disturb the iteration.
        for (StyleSpan span : builder.getSpans(0, builder.length(), StyleSpan.class)) {
            // Italic and bold-italic spans are kept as they are; only plain BOLD is replaced.
            if (span.getStyle() == Typeface.BOLD) {
                int start = builder.getSpanStart(span);
                int end = builder.getSpanEnd(span);
                int flags = builder.getSpanFlags(span);
                builder.removeSpan(span);
                // This TypefaceSpan constructor, which takes a Typeface, needs API 28.
                builder.setSpan(new TypefaceSpan(medium), start, end, flags);
            }
        }
        return builder;
    }
}

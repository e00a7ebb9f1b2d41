package app.privacy;

import android.text.style.URLSpan;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

import span.ClickableSpanHelper;

/**
 * On a click, hands the span's URL to the stored handler.
 */
public final class UrlSpanAction implements ClickableSpanHelper.ClickableSpanCallback {
    public final Function1<String, Unit> onClick;
    public final URLSpan span;

    public UrlSpanAction(Function1<String, Unit> onClick, URLSpan span) {
        this.onClick = onClick;
        this.span = span;
    }


    @Override
    public final void onSpanClick() {
        // With a null onClick the click does nothing.
        if (onClick != null) {
            String url = span.getURL();
            // The URL passed on is never null; a null URL throws here.
            Intrinsics.checkNotNullExpressionValue(url, "it.url");
            onClick.invoke(url);
        }
    }
}

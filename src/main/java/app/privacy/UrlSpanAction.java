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
    public final Object payload;
    public final Object source;

    public UrlSpanAction(Function1<String, Unit> transform, URLSpan span) {
        this.payload = transform;
        this.source = span;
    }


    @Override
    public final void onSpanClick() {
        Function1<String, Unit> transform = (Function1<String, Unit>) this.payload;
        URLSpan span = (URLSpan) this.source;
        // With a null transform the click does nothing.
        if (transform != null) {
            String url = span.getURL();
            // The URL passed on is never null; a null URL throws here.
            Intrinsics.checkNotNullExpressionValue(url, "it.url");
            transform.invoke(url);
        }
    }
}

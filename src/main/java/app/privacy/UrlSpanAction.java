package app.privacy;

import android.content.Context;
import android.net.Uri;
import android.text.style.URLSpan;

import app.data.atom.AtomDelegateUris;

import bean.TaskBean;

import com.oplus.audiomonitor.privacypolicy.PrivacyPolicyInfoFragment;

import common.LazyValue;

import function.Transform;

import logging.MessageSupplier;

import r8.Checks;

import span.ClickableSpanHelper;

/**
 * The two methods cast the same two fields to different types: Transform and URLSpan for a click,
 * TaskBean and Context for the message. Call only the method that matches the stored types.
 */
public final class UrlSpanAction implements ClickableSpanHelper.ClickableSpanCallback, MessageSupplier {
    public final Object payload;
    public final Object source;

    public UrlSpanAction(Transform transform, URLSpan span) {
        this.payload = transform;
        this.source = span;
    }


    @Override
    public final void run() {
        Transform transform = (Transform) this.payload;
        URLSpan span = (URLSpan) this.source;
        LazyValue lazyValue = PrivacyPolicyInfoFragment.lazyValue;
        // With a null transform the click does nothing.
        if (transform != null) {
            String url = span.getURL();
            // The URL passed on is never null; a null URL throws here.
            Checks.checkExpressionNotNull(url, "it.url");
            transform.invoke(url);
        }
    }

    // 实现 MessageSupplier 接口
    @Override
    public final String get() {
        TaskBean bean = (TaskBean) this.payload;
        Context context = (Context) this.source;
        Uri delegateUri = AtomDelegateUris.DELEGATE_URI;
        return "AtomAgent add Task error -- bean or context is null--"
                + bean + "," + context;
    }
}

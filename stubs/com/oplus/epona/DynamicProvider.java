// Stand-in for the Epona SDK's run-time provider type (com.oplus.epona.DynamicProvider, which the
// app also names com.oplus.epona.b_2): a named component that answers requests.
package com.oplus.epona;

public interface DynamicProvider {
    String getName();

    /** Answers the current request at once. */
    g_2 a();

    /** Answers the request later through the callback. */
    void b(Request request, Call.Callback callback);
}

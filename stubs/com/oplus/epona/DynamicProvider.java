// Stand-in for the Epona SDK's run-time provider type (com.oplus.epona.DynamicProvider): a named
// component that answers requests.
package com.oplus.epona;

public interface DynamicProvider {
    String getName();

    /** Answers the current request at once. */
    Response call();

    /** Answers the request later through the callback. */
    void asyncCall(Request request, Call.Callback callback);
}

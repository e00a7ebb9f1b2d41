// Stand-in for the Epona SDK's call type (com.oplus.epona.Call): only its callback is used.
package com.oplus.epona;

public final class Call {
    private Call() {
    }

    public interface Callback {
        void onReceive(Response response);
    }
}

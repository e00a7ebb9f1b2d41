// Stand-in for the Epona SDK's call response (com.oplus.epona.Response, obfuscated g_2): success
// flag, message and result bundle.
package com.oplus.epona;

import android.os.Bundle;

public final class g_2 {
    public final boolean successful;
    public final String message;
    public final Bundle bundle;

    public g_2(boolean successful, String message, Bundle bundle) {
        this.successful = successful;
        this.message = message;
        this.bundle = bundle;
    }

    @Override
    public String toString() {
        return "Response{successful=" + successful + ", message=" + message + ", bundle=" + bundle + "}";
    }
}

// Stand-in for the Epona SDK's call response (com.oplus.epona.Response): success
// flag, message and result bundle.
package com.oplus.epona;

import android.os.Bundle;

public final class Response {
    public final boolean successful;
    public final String message;
    public final Bundle bundle;

    public Response(boolean successful, String message, Bundle bundle) {
        this.successful = successful;
        this.message = message;
        this.bundle = bundle;
    }

    @Override
    public String toString() {
        return "Response{successful=" + successful + ", message=" + message + ", bundle=" + bundle + "}";
    }
}

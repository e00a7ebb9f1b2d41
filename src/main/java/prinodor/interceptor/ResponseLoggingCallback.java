/*
 * Wraps a Call.Callback so that each Response is logged with the caller package, component and
 * action before it is forwarded. The mode value picks the log tag.
 */
package prinodor.interceptor;

import com.oplus.epona.Call;
import com.oplus.epona.Response;

import logging.EponaLog;

public final class ResponseLoggingCallback implements Call.Callback {
    public final String actionName;
    public final Call.Callback callback;
    public final String callerPackageName;
    public final String componentName;
    // 0 logs under the component interceptor tag, any other value under the provider interceptor tag
    public final int mode;

    public ResponseLoggingCallback(String callerPackageName, String componentName, String actionName, Call.Callback callback, int mode) {
        this.mode = mode;
        this.callerPackageName = callerPackageName;
        this.componentName = componentName;
        this.actionName = actionName;
        this.callback = callback;
    }

    @Override // com.oplus.epona.Call.Callback
    public final void onReceive(Response response) {
        // Both branches log the same message and forward exactly once. Only the tag differs, so
        // modes 1, 7 or -1 all go to the provider tag.
        switch (mode) {
            case 0:
                EponaLog.log("Prinodor->CallComponentInterceptor", "Caller(%s) call component(%s) action(%s) response:(%s)", new Object[]{callerPackageName, componentName, actionName, response});
                // The log line is written before forwarding, so it appears even if the wrapped
                // callback throws.
                callback.onReceive(response);
                return;
            default:
                EponaLog.log("Prinodor->CallProviderInterceptor", "Caller(%s) call component(%s) action(%s) response:(%s)", new Object[]{callerPackageName, componentName, actionName, response});
                callback.onReceive(response);
                return;
        }
    }
}

/*
 * Bridges the binder response callback stub to a local Call.Callback, passing each received
 * Response unchanged to the wrapped callback.
 */
package prinodor.interceptor;

import com.oplus.epona.Call;
import com.oplus.epona.IResponseCallback;
import com.oplus.epona.Response;

public final class CallbackAdapter extends IResponseCallback.Stub {
    public final Call.Callback callback;

    public CallbackAdapter(Call.Callback callback) {
        this.callback = callback;
    }

    @Override // com.oplus.epona.IResponseCallback
    public final void onReceive(Response response) {
        this.callback.onReceive(response);
    }
}

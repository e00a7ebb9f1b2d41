package prinodor.interceptor;

import com.oplus.epona.Call;
import com.oplus.epona.e_2;
import com.oplus.epona.g_2;

/**
 * Adapts to Call.Callback, forwarding every response as received.
 */
public final class CallbackAdapter extends e_2.a_2 {
    public final Call.Callback callback;

    public CallbackAdapter(Call.Callback callback) {
        this.callback = callback;
    }

    @Override // com.oplus.epona.e_2
    public final void onReceive(g_2 response) {
        this.callback.onReceive(response);
    }
}

// Stand-in for the Epona SDK's interceptor chain (chain.InterceptorChain): hands the request to
// each interceptor in turn; past the last one the callback gets a "not found" response.
package chain;

import com.oplus.epona.Call;
import com.oplus.epona.Request;
import com.oplus.epona.f_2;
import com.oplus.epona.g_2;

import java.util.List;

public final class InterceptorChain {
    public final List<f_2> interceptors;
    public final int index;
    public final Request request;
    public final Call.Callback callback;
    public final boolean async;

    public InterceptorChain(List<f_2> interceptors, int index, Request request, Call.Callback callback, boolean async) {
        this.interceptors = interceptors;
        this.index = index;
        this.request = request;
        this.callback = callback;
        this.async = async;
    }

    public void proceed() {
        if (index >= interceptors.size()) {
            callback.onReceive(new g_2(false, "no provider for " + request.getComponentName(), null));
            return;
        }
        interceptors.get(index).a(new InterceptorChain(interceptors, index + 1, request, callback, async));
    }
}

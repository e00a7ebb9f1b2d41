// Stand-in for the Epona SDK's interceptor chain (chain.InterceptorChain): hands the request to
// each interceptor in turn; past the last one the callback gets a "not found" response.
package chain;

import com.oplus.epona.Call;
import com.oplus.epona.Request;
import com.oplus.epona.Interceptor;
import com.oplus.epona.Response;

import java.util.List;

public final class InterceptorChain {
    public final List<Interceptor> interceptors;
    public final int index;
    public final Request request;
    public final Call.Callback callback;
    public final boolean async;

    public InterceptorChain(List<Interceptor> interceptors, int index, Request request, Call.Callback callback, boolean async) {
        this.interceptors = interceptors;
        this.index = index;
        this.request = request;
        this.callback = callback;
        this.async = async;
    }

    public void proceed() {
        if (index >= interceptors.size()) {
            callback.onReceive(new Response(false, "no provider for " + request.getComponentName(), null));
            return;
        }
        interceptors.get(index).intercept(new InterceptorChain(interceptors, index + 1, request, callback, async));
    }
}

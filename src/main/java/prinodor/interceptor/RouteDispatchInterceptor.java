package prinodor.interceptor;

import chain.InterceptorChain;

import com.oplus.epona.Call;
import com.oplus.epona.Request;
import com.oplus.epona.b_2;
import com.oplus.epona.c_2;
import com.oplus.epona.f_2;
import com.oplus.epona.g_2;

import logging.EponaLog;

public final class RouteDispatchInterceptor implements f_2 {
    @Override // com.oplus.epona.f_2
    public final void a(InterceptorChain interceptorChain) {
        Request request = interceptorChain.request;
        String componentName = request.getComponentName();
        String actionName = request.getActionName();
        // Providers are looked up by component name. When none matches, the request is passed to
        // the next interceptor in the chain.
        b_2 provider = c_2.b().g.a.get(componentName);
        if (provider != null) {
            String callerPackageName = request.getCallerPackageName();
            Call.Callback callback = interceptorChain.callback;
            if (interceptorChain.async) {
                // Mode 0 makes the async path log under the same tag as the synchronous branch
                // below.
                provider.b(request, new ResponseLoggingCallback(callerPackageName, componentName, actionName, callback, 0));
            } else {
                // The synchronous result is logged and delivered on the calling thread.
                g_2 response = provider.a();
                EponaLog.log("Prinodor->CallComponentInterceptor", "Caller(%s) call component(%s) action(%s) response:(%s)", new Object[]{callerPackageName, componentName, actionName, response});
                callback.onReceive(response);
            }
        } else {
            interceptorChain.proceed();
        }
    }
}

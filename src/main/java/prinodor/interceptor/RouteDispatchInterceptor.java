/*
 * Routes a request to the dynamic provider registered under its component name, or passes it down
 * the chain when none is registered. Async calls get a ResponseLoggingCallback. Sync calls are
 * logged here and delivered to the chain's callback.
 */
package prinodor.interceptor;

import chain.InterceptorChain;

import com.oplus.epona.Call;
import com.oplus.epona.Request;
import com.oplus.epona.DynamicProvider;
import com.oplus.epona.EponaRuntime;
import com.oplus.epona.Interceptor;
import com.oplus.epona.Response;

import logging.EponaLog;

public final class RouteDispatchInterceptor implements Interceptor {
    @Override // com.oplus.epona.Interceptor
    public final void intercept(InterceptorChain interceptorChain) {
        Request request = interceptorChain.request;
        String componentName = request.getComponentName();
        String actionName = request.getActionName();
        DynamicProvider provider = EponaRuntime.getInstance().providerRepo.dynamicProviders.get(componentName);
        if (provider != null) {
            String callerPackageName = request.getCallerPackageName();
            Call.Callback callback = interceptorChain.callback;
            if (interceptorChain.async) {
                // Mode 0 gives the async response the same log tag that the sync branch below
                // writes directly.
                provider.asyncCall(request, new ResponseLoggingCallback(callerPackageName, componentName, actionName, callback, 0));
            } else {
                Response response = provider.call();
                EponaLog.log("Prinodor->CallComponentInterceptor", "Caller(%s) call component(%s) action(%s) response:(%s)", new Object[]{callerPackageName, componentName, actionName, response});
                callback.onReceive(response);
            }
        } else {
            // With no matching provider, later interceptors handle the request. This interceptor
            // then neither logs nor answers the callback.
            interceptorChain.proceed();
        }
    }
}

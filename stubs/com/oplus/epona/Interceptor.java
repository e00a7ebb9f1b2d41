// Stand-in for the Epona SDK's interceptor (com.oplus.epona.Interceptor): one step
// of the chain that routes a request.
package com.oplus.epona;

import chain.InterceptorChain;

public interface Interceptor {
    void intercept(InterceptorChain chain);
}

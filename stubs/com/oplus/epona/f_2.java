// Stand-in for the Epona SDK's interceptor (com.oplus.epona.Interceptor, obfuscated f_2): one step
// of the chain that routes a request.
package com.oplus.epona;

import chain.InterceptorChain;

public interface f_2 {
    void a(InterceptorChain chain);
}

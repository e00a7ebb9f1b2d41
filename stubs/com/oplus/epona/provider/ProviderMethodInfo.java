// Stand-in for the Epona SDK's provider method record (com.oplus.epona.provider.ProviderMethodInfo).
package com.oplus.epona.provider;

public final class ProviderMethodInfo {
    private final String mMethodName;

    public ProviderMethodInfo(String methodName) {
        this.mMethodName = methodName;
    }

    public String getMethodName() {
        return mMethodName;
    }
}

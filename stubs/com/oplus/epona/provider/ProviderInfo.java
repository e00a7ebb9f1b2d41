// Stand-in for the Epona SDK's annotation-registered provider (com.oplus.epona.provider.ProviderInfo):
// a name and its methods by name (the private mMethods that the provider dump reads).
package com.oplus.epona.provider;

import java.util.HashMap;
import java.util.Map;

public final class ProviderInfo {
    private final String mName;
    private final Map<String, ProviderMethodInfo> mMethods = new HashMap<>();

    public ProviderInfo(String name) {
        this.mName = name;
    }

    public String getName() {
        return mName;
    }
}

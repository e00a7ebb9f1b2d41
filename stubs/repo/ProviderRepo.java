// Stand-in for the Epona SDK's provider registry (repo.ProviderRepo): providers registered at run
// time by name, and those registered from annotations.
package repo;

import com.oplus.epona.DynamicProvider;
import com.oplus.epona.provider.ProviderInfo;

import java.util.concurrent.ConcurrentHashMap;

public final class ProviderRepo {
    public final ConcurrentHashMap<String, DynamicProvider> dynamicProviders = new ConcurrentHashMap<>();
    public final ConcurrentHashMap<String, ProviderInfo> staticProviders = new ConcurrentHashMap<>();
}

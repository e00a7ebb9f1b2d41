// Stand-in for the Epona/Prinodor IPC runtime of the maker's SDK (com.oplus.epona.EponaRuntime): one
// process-wide runtime holding the application context and the registry of providers that other
// processes may call.
package com.oplus.epona;

import android.content.Context;

import repo.ProviderRepo;

public final class EponaRuntime {
    private static volatile EponaRuntime sInstance;

    public final ProviderRepo providerRepo = new ProviderRepo();
    public Context context;

    private EponaRuntime() {
    }

    public static EponaRuntime getInstance() {
        if (sInstance == null) {
            synchronized (EponaRuntime.class) {
                if (sInstance == null) {
                    sInstance = new EponaRuntime();
                }
            }
        }
        return sInstance;
    }

    /** Binds the runtime to the application; later calls keep the first context. */
    public static void init(Context context) {
        EponaRuntime runtime = getInstance();
        synchronized (runtime) {
            if (runtime.context == null && context != null) {
                runtime.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
            }
        }
    }
}

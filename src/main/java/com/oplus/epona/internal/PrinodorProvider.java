/*
 * Serves as a ContentProvider entry point: onCreate initializes EponaRuntime with the provider's
 * Context, call hands a shared RemoteTransfer binder to callers that hold a named permission, and
 * dump prints the providers registered in the runtime's ProviderRepo. The binder is created lazily
 * on the first permitted call and kept in the static RemoteTransfer.sInstance field, so later
 * callers get the same object. dump reads the repo held by EponaRuntime, which depends on onCreate
 * having run first.
 */
package com.oplus.epona.internal;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;

import com.oplus.epona.DynamicProvider;
import com.oplus.epona.EponaRuntime;
import com.oplus.epona.provider.ProviderInfo;
import com.oplus.epona.provider.ProviderMethodInfo;

import java.io.FileDescriptor;
import java.io.PrintWriter;
import java.lang.reflect.Field;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import repo.ProviderRepo;

import transfer.RemoteTransfer;

import logging.EponaLog;

/**
 * Exposes Prinodor only through the ContentProvider call channel. The query, insert, update, delete
 * and getType methods are inert stubs.
 */
public class PrinodorProvider extends ContentProvider {
    @Override
    public final Bundle call(String method, String arg, Bundle extras) {
        // If there is no Context, the binder is never handed out.
        boolean hasPermission = false;
        Bundle result = new Bundle();
        Context context = getContext();
        // checkCallingPermission reports a grant only while handling an IPC from a caller holding
        // the permission; a call from this provider's own process outside an IPC counts as denied,
        // so no binder is added.
        if (context != null && context.checkCallingPermission("com.oplus.permission.safe.SECURITY") == PackageManager.PERMISSION_GRANTED) {
            hasPermission = true;
        }
        if (hasPermission) {
            // Double-checked creation: the outer test skips the lock once the instance exists, and
            // the inner test keeps two concurrent first calls from each building a RemoteTransfer.
            if (RemoteTransfer.sInstance == null) {
                synchronized (RemoteTransfer.class) {
                    if (RemoteTransfer.sInstance == null) {
                        RemoteTransfer.sInstance = new RemoteTransfer();
                    }
                }
            }
            result.putBinder("KEY_REMOTE_TRANSFER", RemoteTransfer.sInstance);
        }
        // This flag is set for any caller, with or without the permission; a caller lacking it
        // that passes another method name gets an empty Bundle.
        if ("launchComponent".equals(method)) {
            result.putBoolean("KEY_LAUNCH_SUCCESS", true);
        }
        return result;
    }

    @Override
    public final int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public final void dump(FileDescriptor fileDescriptor, PrintWriter printWriter, String[] args) {
        // Only a first argument of "oplus_prinodor" selects the Prinodor listing. Anything else,
        // including a null or empty argument array, falls back to the default dump.
        if (args == null || args.length <= 0 || !"oplus_prinodor".equals(args[0])) {
            super.dump(fileDescriptor, printWriter, args);
        } else {
            // The ProviderRepo comes from the runtime set up in onCreate.
            ProviderRepo providerRepo = EponaRuntime.getInstance().providerRepo;
            printWriter.println("---------start dump prinodor register info---------");
            ConcurrentHashMap<String, DynamicProvider> dynamicProviders = providerRepo.dynamicProviders;
            if (dynamicProviders.isEmpty()) {
                printWriter.println("Dynamic register provider is empty\n");
            } else {
                printWriter.println("dynamic:");
                for (Map.Entry<String, DynamicProvider> entry : dynamicProviders.entrySet()) {
                    DynamicProvider value = entry.getValue();
                    String name = value.getName();
                    // Providers with a null name are skipped, yet they still make the map
                    // non-empty, so the dynamic header can print with no names under it.
                    if (name != null) {
                        printWriter.println(name);
                    }
                }
                printWriter.println("");
            }
            ConcurrentHashMap<String, ProviderInfo> staticProviders = providerRepo.staticProviders;
            if (staticProviders.isEmpty()) {
                printWriter.println("Auto register provider is empty\n");
            } else {
                printWriter.println("static:");
                for (Map.Entry<String, ProviderInfo> staticEntry : staticProviders.entrySet()) {
                    ProviderInfo providerInfo = staticEntry.getValue();
                    String providerName = providerInfo.getName();
                    if (providerName != null) {
                        printWriter.println(providerName + " : ");
                    }
                    // The registered methods are only reachable through the private mMethods field
                    Map<?, ?> map = null;
                    try {
                        Field declaredField = providerInfo.getClass().getDeclaredField("mMethods");
                        declaredField.setAccessible(true);
                        // If the field lookup or cast fails, the exception is logged and map stays
                        // null, so only the name line and a blank line are printed for this
                        // provider.
                        map = (Map<?, ?>) declaredField.get(providerInfo);
                    } catch (Exception e) {
                        EponaLog.error("Prinodor->ProviderRepo", e.toString());
                    }
                    if (map != null) {
                        for (Map.Entry<?, ?> methodEntry : map.entrySet()) {
                            if (methodEntry != null) {
                                // Only values are printed, each cast to ProviderMethodInfo; the
                                // map keys are ignored.
                                printWriter.println("    -> " + ((ProviderMethodInfo) methodEntry.getValue()).getMethodName());
                            }
                        }
                    }
                    printWriter.println("");
                }
            }
            printWriter.println("-------------------- end -----------------------");
        }
    }

    @Override
    public final String getType(Uri uri) {
        return null;
    }

    @Override
    public final Uri insert(Uri uri, ContentValues contentValues) {
        return null;
    }

    @Override
    public final boolean onCreate() {
        // Returning true tells the framework the provider loaded; the runtime is initialized here
        // so it exists before call or dump use it.
        EponaRuntime.init(getContext());
        return true;
    }

    @Override
    public final Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return null;
    }

    @Override
    public final int update(Uri uri, ContentValues contentValues, String selection, String[] selectionArgs) {
        return 0;
    }
}

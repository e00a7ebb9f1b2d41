/*
 * Tests PrinodorProvider through two entry points. One is ContentResolver.call on its authority,
 * whose result Bundle depends on the method name and on whether the app holds the SECURITY
 * permission. The other is dump with the oplus_prinodor argument, which prints the dynamic and
 * static providers registered in EponaRuntime's providerRepo. The dump test empties that shared
 * repository first and fills it by hand, so the expected text depends only on what the test puts
 * there.
 */
package com.oplus.epona.internal;

import android.app.Application;
import android.net.Uri;
import android.os.Bundle;

import com.oplus.epona.DynamicProvider;
import com.oplus.epona.EponaRuntime;
import com.oplus.epona.provider.ProviderInfo;
import com.oplus.epona.provider.ProviderMethodInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PrinodorProviderTest {
    private static final Uri URI = Uri.parse("content://com.oplus.audiomonitor.prinodor");

    @Test
    public void remoteTransferOnlyForPermittedCallersAndLaunchAlwaysAnswers() {
        Application app = RuntimeEnvironment.getApplication();
        // Without the permission, launchComponent returns a Bundle with no transfer binder yet
        // KEY_LAUNCH_SUCCESS set to true.
        Bundle refused = app.getContentResolver().call(URI, "launchComponent", null, null);
        assertNull(refused.getBinder("KEY_REMOTE_TRANSFER"));
        assertTrue(refused.getBoolean("KEY_LAUNCH_SUCCESS"));

        // With the permission granted to the app, getTransfer returns the binder, and the Bundle
        // has no launch key at all.
        shadowOf(app).grantPermissions("com.oplus.permission.safe.SECURITY");
        Bundle granted = app.getContentResolver().call(URI, "getTransfer", null, null);
        assertNotNull(granted.getBinder("KEY_REMOTE_TRANSFER"));
        assertTrue(!granted.containsKey("KEY_LAUNCH_SUCCESS"));
    }

    @Test
    @SuppressWarnings("unchecked")
    public void dumpListsRegisteredProvidersAndTheirMethods() throws Exception {
        // Both maps belong to the EponaRuntime singleton, so they are emptied first for the
        // empty-registry message to appear.
        EponaRuntime.getInstance().providerRepo.dynamicProviders.clear();
        EponaRuntime.getInstance().providerRepo.staticProviders.clear();
        PrinodorProvider provider = org.robolectric.Robolectric.setupContentProvider(PrinodorProvider.class, "dump.test");
        StringWriter empty = new StringWriter();
        provider.dump(null, new PrintWriter(empty, true), new String[]{"oplus_prinodor"});
        assertTrue(empty.toString().contains("Dynamic register provider is empty"));

        // A proxy implements DynamicProvider: getName answers "Recorder" and every other method
        // returns null.
        DynamicProvider dynamic = (DynamicProvider) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{DynamicProvider.class}, (p, m, a) -> m.getName().equals("getName") ? "Recorder" : null);
        EponaRuntime.getInstance().providerRepo.dynamicProviders.put("Recorder", dynamic);
        ProviderInfo info = new ProviderInfo("Summary");
        // mMethods is private, so the method entry is put into the map that ProviderInfo holds
        // through reflection.
        Field methods = ProviderInfo.class.getDeclaredField("mMethods");
        methods.setAccessible(true);
        ((Map<String, ProviderMethodInfo>) methods.get(info)).put("start", new ProviderMethodInfo("start"));
        EponaRuntime.getInstance().providerRepo.staticProviders.put("Summary", info);

        StringWriter out = new StringWriter();
        provider.dump(null, new PrintWriter(out, true), new String[]{"oplus_prinodor"});
        // Expected layout: the header; "dynamic:" with one name per line and a blank line;
        // "static:" with each provider as "name : " and one "    -> method" line per method, then
        // a blank line; the footer.
        assertEquals("---------start dump prinodor register info---------\ndynamic:\nRecorder\n\nstatic:\nSummary : \n"
                + "    -> start\n\n-------------------- end -----------------------\n", out.toString());
    }
}

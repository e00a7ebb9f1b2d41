// Stand-in for the Epona SDK's remote callback interface (AIDL, obfuscated e_2) and its binder stub
// a_2, through which a response is handed back across processes.
package com.oplus.epona;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;

public interface e_2 extends IInterface {
    void onReceive(g_2 response);

    abstract class a_2 extends Binder implements e_2 {
        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}

// Stand-in for the Epona SDK's remote callback interface (AIDL) and its binder stub, through which a
// response is handed back across processes.
package com.oplus.epona;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;

public interface IResponseCallback extends IInterface {
    void onReceive(Response response);

    abstract class Stub extends Binder implements IResponseCallback {
        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}

// Stand-in for the call-summary service of the assistant app (com.coloros.accessibilityassistant,
// action action.oplus.accessibilityassistant.thirdpart.call). It speaks the binder protocol of
// com.oplus.callsummary.ICallSummaryServiceBinder (1 start(Bundle), 5 stop(), 6 addListener(binder)),
// records the start bundles and stops, and sends the registered listener the states it is asked to
// (listener transaction 1: state, int, string, optional Bundle).
package standin;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.ArrayList;
import java.util.List;

public final class CallSummaryStandIn extends Binder {
    public static final String PACKAGE = "com.coloros.accessibilityassistant";
    public static final String ACTION = "action.oplus.accessibilityassistant.thirdpart.call";
    private static final String DESCRIPTOR = "com.oplus.callsummary.ICallSummaryServiceBinder";
    private static final String LISTENER = "com.oplus.callsummary.ICallSummaryListener";

    public static CallSummaryStandIn instance;

    public final List<Bundle> starts = new ArrayList<>();
    public int stops;
    public IBinder listener;

    @Override
    protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        if (code != 1 && code != 5 && code != 6) {
            return super.onTransact(code, data, reply, flags);
        }
        data.enforceInterface(DESCRIPTOR);
        synchronized (this) {
            if (code == 1) {
                starts.add(data.readInt() != 0 ? Bundle.CREATOR.createFromParcel(data) : null);
            } else if (code == 5) {
                stops++;
            } else {
                listener = data.readStrongBinder();
            }
        }
        reply.writeNoException();
        return true;
    }

    /** Sends the registered listener a summary state, with an optional bundle. */
    public void sendState(int state, Bundle bundle) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken(LISTENER);
            data.writeInt(state);
            data.writeInt(0);
            data.writeString(null);
            if (bundle != null) {
                data.writeInt(1);
                bundle.writeToParcel(data, 0);
            } else {
                data.writeInt(0);
            }
            listener.transact(1, data, reply, 0);
            reply.readException();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }
}

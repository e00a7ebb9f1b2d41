/*
 * A Binder interface for the call-summary service. asInterface returns a local implementation when
 * one is in process and otherwise wraps the binder in a proxy. The proxy packs each method into a
 * synchronous transaction headed by the interface token: addListener as code 6, stop as 5 and
 * start as 1.
 */
package app.callsummary;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import app.config.FloatingViewVoip.SummaryServiceConnection.SummaryListener;

public interface CallSummaryService extends IInterface {
    void addListener(SummaryListener listener) throws RemoteException;

    void stop() throws RemoteException;

    void start(Bundle bundle) throws RemoteException;

    public static abstract class CallSummaryServiceStub extends Binder implements CallSummaryService {
        public static CallSummaryService asInterface(IBinder binder) {
            // A null binder yields null instead of a proxy.
            if (binder == null) {
                return null;
            }
            // queryLocalInterface finds a same-process object registered under this descriptor.
            // Without one, calls go through the proxy and are marshalled across Binder.
            IInterface localInterface = binder.queryLocalInterface("com.oplus.callsummary.ICallSummaryServiceBinder");
            return localInterface instanceof CallSummaryService ? (CallSummaryService) localInterface : new CallSummaryServiceProxy(binder);
        }

        public static final class CallSummaryServiceProxy implements CallSummaryService {
            public final IBinder remote;

            public CallSummaryServiceProxy(IBinder iBinder) {
                this.remote = iBinder;
            }

            @Override
            public final IBinder asBinder() {
                return this.remote;
            }

            @Override
            public final void addListener(SummaryListener listener) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    // The token must come first, because the receiving side checks it with
                    // enforceInterface before reading arguments.
                    data.writeInterfaceToken("com.oplus.callsummary.ICallSummaryServiceBinder");
                    // This writes the listener's binder, so the service can call back into its
                    // onTransact.
                    data.writeStrongInterface(listener);
                    // Flags 0 make this a two-way call that blocks until the remote side replies.
                    this.remote.transact(6, data, reply, 0);
                    // readException rethrows any exception the remote side wrote into the reply.
                    reply.readException();
                } finally {
                    // Both parcels are recycled in finally, even when transact or readException
                    // throws.
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public final void stop() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.oplus.callsummary.ICallSummaryServiceBinder");
                    this.remote.transact(5, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public final void start(Bundle bundle) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.oplus.callsummary.ICallSummaryServiceBinder");
                    // The leading 1 marks a non-null Bundle for the reader. The bundle itself must
                    // be non-null, since writeToParcel is called on it.
                    data.writeInt(1);
                    bundle.writeToParcel(data, 0);
                    this.remote.transact(1, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}

/*
 * Receives call-summary status callbacks over Binder and applies them to the VoIP floating view
 * that owns the listener. Only transaction 1 is decoded: it carries a state, two values that are
 * skipped, and an optional Bundle. The state picks the action. State 0 starts the floating view
 * with the record time unless a summary recording is already active. State 1 shows a toast and
 * then either stops recording or resets the UI. Every other state stops recording.
 */
package app.callsummary;

import android.content.Context;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;
import android.widget.Toast;

import com.oplus.audiomonitor.R;

import app.audio.util.AudioLog;
import app.config.FloatingViewStateRunnable;
import app.config.FloatingViewVoip;
import app.config.FloatingViewVoip.SummaryServiceConnection;

public abstract class CallSummaryListenerStub extends Binder implements IInterface {
    public CallSummaryListenerStub() {
        // Registering the descriptor lets queryLocalInterface on this binder return this object in
        // the same process.
        attachInterface(this, "com.oplus.callsummary.ICallSummaryListener");
    }

    @Override
    public final IBinder asBinder() {
        return this;
    }

    @Override
    public final boolean onTransact(int code, Parcel parcel, Parcel reply, int flags) throws RemoteException {
        // Call codes must carry the interface token. enforceInterface throws on a mismatch.
        if (code >= IBinder.FIRST_CALL_TRANSACTION && code <= IBinder.LAST_CALL_TRANSACTION) {
            parcel.enforceInterface("com.oplus.callsummary.ICallSummaryListener");
        }
        // Interface transaction: reply with the descriptor
        if (code == IBinder.INTERFACE_TRANSACTION) {
            reply.writeString("com.oplus.callsummary.ICallSummaryListener");
            return true;
        }
        if (code == 1) {
            int state = parcel.readInt();
            // These two values are read only to move past them. The reads must follow the sender's
            // write order, or the Bundle flag would be misread.
            parcel.readInt();
            parcel.readString();
            // The int ahead of the Bundle is a presence flag: nonzero means a Bundle follows, and
            // 0 gives null.
            Bundle bundle = parcel.readInt() != 0 ? Bundle.CREATOR.createFromParcel(parcel) : null;
            // Every concrete subclass must be a SummaryListener, or this cast throws
            // ClassCastException.
            SummaryServiceConnection.SummaryListener listener = (SummaryServiceConnection.SummaryListener) this;
            AudioLog.debug("FloatingViewVoip", "onServiceConnected state : " + state);
            SummaryServiceConnection summaryServiceConnection = listener.connection;
            if (state == 0) {
                if (!summaryServiceConnection.voip.mSummaryRecord) {
                    // recordTime falls back to 0 when the Bundle lacks the key.
                    long recordTime = bundle.getLong("recordTime", 0L);
                    FloatingViewVoip floatingViewVoip = summaryServiceConnection.voip;
                    // Posting to mFloatingSmall moves the view update off the binder thread and
                    // onto that view's thread.
                    floatingViewVoip.mFloatingSmall.post(new FloatingViewStateRunnable(floatingViewVoip, recordTime, 0));
                }
            } else if (state == 1) {
                Context context = summaryServiceConnection.voip.mContext;
                FloatingViewVoip floatingViewVoip = summaryServiceConnection.voip;
                // Binder thread: the toast and the view changes run on the card's thread.
                floatingViewVoip.mFloatingSmall.post(() -> {
                    Toast.makeText(context, context.getString(R.string.toast_creating_summary), Toast.LENGTH_SHORT).show();
                    if (floatingViewVoip.mSummaryRecord) {
                        floatingViewVoip.stopSummaryRecord(false);
                    } else {
                        floatingViewVoip.updateDefaultUI();
                    }
                });
            } else if (state == 4) {
                // For state 4 this runs directly on the calling thread with false. All other
                // unlisted states, such as 2, 3 or negatives, pass true.
                summaryServiceConnection.voip.stopSummaryRecord(false);
            } else {
                summaryServiceConnection.voip.stopSummaryRecord(true);
            }
        } else {
            return super.onTransact(code, parcel, reply, flags);
        }
        // Writing no exception lets the caller's reply.readException return normally.
        reply.writeNoException();
        return true;
    }
}

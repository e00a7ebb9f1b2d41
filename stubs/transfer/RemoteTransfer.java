// Stand-in for the Epona SDK's cross-process transfer binder (transfer.RemoteTransfer), which a
// permitted caller gets from the provider to send its requests through.
package transfer;

import android.os.Binder;

public final class RemoteTransfer extends Binder {
    public static volatile RemoteTransfer sInstance;
}

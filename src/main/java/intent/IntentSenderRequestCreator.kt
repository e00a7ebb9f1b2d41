/*
 * Rebuilds an IntentSenderRequest from a Parcel, reading fields in the order writeToParcel wrote
 * them.
 */
package intent

import android.content.Intent
import android.content.IntentSender
import android.os.Parcel
import android.os.Parcelable

class IntentSenderRequestCreator : Parcelable.Creator<IntentSenderRequest> {
    /**
     * The sender must be present, since !! throws if it was null; the fill-in intent may come back
     * null.
     */
    override fun createFromParcel(inParcel: Parcel): IntentSenderRequest {
        return IntentSenderRequest(
            inParcel.readParcelable(IntentSender::class.java.classLoader)!!,
            inParcel.readParcelable(Intent::class.java.classLoader),
            inParcel.readInt(),
            inParcel.readInt()
        )
    }

    override fun newArray(size: Int): Array<IntentSenderRequest?> = arrayOfNulls(size)
}

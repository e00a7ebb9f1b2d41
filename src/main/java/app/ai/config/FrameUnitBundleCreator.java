/*
 * Parcelable creator that rebuilds a FrameUnitBundle through its Parcel constructor and allocates
 * typed arrays of the requested size.
 */
package app.ai.config;

import android.os.Parcel;
import android.os.Parcelable;

public final class FrameUnitBundleCreator implements Parcelable.Creator<FrameUnitBundle> {
    @Override
    public FrameUnitBundle createFromParcel(Parcel parcel) {
        return new FrameUnitBundle(parcel);
    }

    @Override
    public FrameUnitBundle[] newArray(int size) {
        return new FrameUnitBundle[size];
    }
}

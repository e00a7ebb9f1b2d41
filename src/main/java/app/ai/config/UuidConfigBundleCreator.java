/*
 * Parcelable creator that rebuilds a UuidConfigBundle through its Parcel constructor and allocates
 * typed arrays of the requested size.
 */
package app.ai.config;

import android.os.Parcel;
import android.os.Parcelable;

public final class UuidConfigBundleCreator implements Parcelable.Creator<UuidConfigBundle> {
    @Override
    public UuidConfigBundle createFromParcel(Parcel parcel) {
        return new UuidConfigBundle(parcel);
    }

    @Override
    public UuidConfigBundle[] newArray(int size) {
        return new UuidConfigBundle[size];
    }
}

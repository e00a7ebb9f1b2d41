/*
 * Parcelable container that carries a list of FrameUnit objects, a map of extras values and a map
 * of payloads across a Parcel. The Parcel constructor reads the three parts in the same order that
 * writeToParcel writes them. Between the extras and the payloads, the extras map is passed to
 * PackageAliasRegistry.copyAliasedValues.
 */
package app.ai.config;

import android.os.Parcel;
import android.os.Parcelable;

import com.oplus.aiunit.core.FrameUnit;

import app.detector.PackageAliasRegistry;

import java.util.ArrayList;
import java.util.HashMap;

public final class FrameUnitBundle implements Parcelable {
    public static final Creator<FrameUnitBundle> CREATOR = new FrameUnitBundleCreator();

    public final ArrayList<FrameUnit> frameUnits = new ArrayList<>();

    public final ConfigExtras extras = new ConfigExtras();

    public final HashMap payloads = new HashMap<>();

    public FrameUnitBundle() {
    }

    public FrameUnitBundle(Parcel parcel) {
        // The read order here must match the write order in writeToParcel: first the typed list,
        // then the extras map, then the payload map.
        parcel.readTypedList(this.frameUnits, FrameUnit.CREATOR);
        HashMap<String, Object> values = this.extras.values;
        parcel.readMap(values, null);
        // This runs on the freshly read extras before the payloads are read, so anything it does
        // to the extras comes before the rest of the Parcel is read.
        PackageAliasRegistry.copyAliasedValues(values);
        // The payloads are read with this class's loader, while the extras above use a null
        // loader.
        parcel.readMap(this.payloads, FrameUnitBundle.class.getClassLoader());
    }

    @Override // android.os.Parcelable
    public final int describeContents() {
        return 0;
    }

    @Override // android.os.Parcelable
    public final void writeToParcel(Parcel parcel, int flags) {
        parcel.writeTypedList(this.frameUnits);
        parcel.writeMap(this.extras.values);
        parcel.writeMap(this.payloads);
    }
}

// Stand-in for the AI unit SDK's parcelable FrameUnit (closed library): the bundles in app.ai.config
// only carry it in their parcels, so it holds nothing.
package com.oplus.aiunit.core;

import android.os.Parcel;
import android.os.Parcelable;

public class FrameUnit implements Parcelable {
    public static final Creator<FrameUnit> CREATOR = new Creator<FrameUnit>() {
        @Override
        public FrameUnit createFromParcel(Parcel parcel) {
            return new FrameUnit();
        }

        @Override
        public FrameUnit[] newArray(int size) {
            return new FrameUnit[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
    }
}

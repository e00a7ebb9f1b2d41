// Stand-in for the AI unit SDK's parcelable ShareMemoryHolder (closed library): the bundles in app.ai.config
// only carry it in their parcels, so it holds nothing.
package com.oplus.aiunit.core;

import android.os.Parcel;
import android.os.Parcelable;

public class ShareMemoryHolder implements Parcelable {
    public static final Creator<ShareMemoryHolder> CREATOR = new Creator<ShareMemoryHolder>() {
        @Override
        public ShareMemoryHolder createFromParcel(Parcel parcel) {
            return new ShareMemoryHolder();
        }

        @Override
        public ShareMemoryHolder[] newArray(int size) {
            return new ShareMemoryHolder[size];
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

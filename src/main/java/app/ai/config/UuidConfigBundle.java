/*
 * Parcelable holder for a list of ShareMemoryHolder objects and a ConfigExtras map. The default
 * constructor creates a random UUID string and stores it under the key "package::config_uuid",
 * choosing the storage form by the value's runtime type. The Parcel constructor reads the list and
 * then the map, in the order writeToParcel writes them. It then passes the map to
 * PackageAliasRegistry.copyAliasedValues.
 */
package app.ai.config;

import android.os.IBinder;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

import com.oplus.aiunit.core.ShareMemoryHolder;

import app.detector.PackageAliasRegistry;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.UUID;

public final class UuidConfigBundle implements Parcelable {
    public static final Creator<UuidConfigBundle> CREATOR = new UuidConfigBundleCreator();

    public final ArrayList<ShareMemoryHolder> memoryHolders;

    public final ConfigExtras extras;

    public UuidConfigBundle() {
        this.memoryHolders = new ArrayList<>();
        this.extras = new ConfigExtras();
        // This produces the standard 36-character hyphenated text form of a fresh random UUID, so
        // every default-built bundle gets a different id.
        String uuid = UUID.randomUUID().toString();
        boolean isBinder = (Object) uuid instanceof IBinder;
        HashMap<String, Object> values = this.extras.values;
        // The value is stored according to its runtime type.
        if (isBinder) {
            String interfaceDescriptor;
            try {
                interfaceDescriptor = ((IBinder) (Object) uuid).getInterfaceDescriptor();
            } catch (RemoteException e) {
                e.printStackTrace();
                // If the descriptor lookup throws, it falls back to an empty string, and the class
                // entry below becomes just "$Stub".
                interfaceDescriptor = "";
            }
            values.put("package::config_uuid", uuid);
            // A binder value gets a second key, the value's key plus "::class", whose value is its
            // interface descriptor with "$Stub" appended.
            values.put("package::config_uuid::class", interfaceDescriptor + "$Stub");
        } else if ((Object) uuid instanceof Parcelable) {
            values.put("package::config_uuid", uuid);
        } else {
            // Any value that is neither a binder nor a Parcelable is stored as its String.valueOf
            // form.
            values.put("package::config_uuid", String.valueOf(uuid));
        }
    }

    @Override // android.os.Parcelable
    public final int describeContents() {
        return 0;
    }

    @Override // android.os.Parcelable
    public final void writeToParcel(Parcel parcel, int flags) {
        // This order, the typed list first and then the extras map, is the order the Parcel
        // constructor below reads them in.
        parcel.writeTypedList(this.memoryHolders);
        parcel.writeMap(this.extras.values);
    }

    public UuidConfigBundle(Parcel parcel) {
        this.memoryHolders = new ArrayList<>();
        this.extras = new ConfigExtras();
        parcel.readTypedList(this.memoryHolders, ShareMemoryHolder.CREATOR);
        HashMap<String, Object> values = this.extras.values;
        parcel.readMap(values, null);
        // As in FrameUnitBundle, the extras read from the Parcel are passed to the alias registry
        // before the constructor returns.
        PackageAliasRegistry.copyAliasedValues(values);
    }
}

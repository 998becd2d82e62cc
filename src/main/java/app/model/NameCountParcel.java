/*
 * Immutable name-and-count value that can be sent through a Parcel: writeToParcel frames the two
 * fields inside a safe-parcel object header, and reading back goes through the NameCountCreator
 * held in CREATOR.
 */
package app.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable;
import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;

public final class NameCountParcel extends AbstractSafeParcelable {
    public static final Parcelable.Creator<NameCountParcel> CREATOR = new NameCountCreator();

    private final String name;
    private final int count;

    public NameCountParcel(String name, int count) {
        this.name = name;
        this.count = count;
    }

    public final int getCount() {
        return this.count;
    }

    public final String getName() {
        return this.name;
    }

    @Override
    public final void writeToParcel(Parcel parcel, int flags) {
        int out = SafeParcelWriter.beginObjectHeader(parcel);
        // Ids 1 and 2 identify the fields in the parcel, so the reading side must use the same
        // ids.
        SafeParcelWriter.writeString(parcel, 1, this.name, false);
        SafeParcelWriter.writeInt(parcel, 2, this.count);
        SafeParcelWriter.finishObjectHeader(parcel, out);
    }
}

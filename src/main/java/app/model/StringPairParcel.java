/*
 * Immutable pair of strings sent through a Parcel: writeToParcel wraps both fields in a
 * safe-parcel object header, and the StringPairCreator in CREATOR rebuilds the object.
 */
package app.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable;
import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;

public final class StringPairParcel extends AbstractSafeParcelable {
    public static final Parcelable.Creator<StringPairParcel> CREATOR = new StringPairCreator();

    private final String first;
    private final String second;

    public StringPairParcel(String first, String second) {
        this.first = first;
        this.second = second;
    }

    @Override
    public final void writeToParcel(Parcel parcel, int flags) {
        // The returned header position lets finishObjectHeader record the object's length once
        // both strings are written.
        int out = SafeParcelWriter.beginObjectHeader(parcel);
        SafeParcelWriter.writeString(parcel, 1, this.first, false);
        SafeParcelWriter.writeString(parcel, 2, this.second, false);
        SafeParcelWriter.finishObjectHeader(parcel, out);
    }
}

/*
 * Saved view state that carries a map from string keys to Bundles alongside the parent class's
 * state. writeToParcel writes the superclass state, then the entry count, a string array of keys
 * and a typed array of Bundles. The private Parcel constructor, reached through CREATOR, reads
 * them back in the same order and rebuilds the map, pairing keys and values by index.
 */
package savedstate;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.collection.SimpleArrayMap;
import androidx.customview.view.AbsSavedState;

/**
 * Saved state that keeps a {@link Bundle} per string key next to the state of the superclass.
 */
public class ExtendableSavedState extends AbsSavedState {

    /**
     * The field is final, but the map's contents stay mutable; callers put and read Bundles by key
     * before saving and after restoring.
     */
    public final SimpleArrayMap<String, Bundle> states;

    /**
     * Starts with an empty map around the given superclass state; used when saving, while the
     * Parcel constructor is used when restoring.
     */
    public ExtendableSavedState(Parcelable superState) {
        super(superState);
        this.states = new SimpleArrayMap<String, Bundle>();
    }

    @Override
    public String toString() {
        return "ExtendableSavedState{"
                + Integer.toHexString(System.identityHashCode(this))
                + " states=" + states
                + "}";
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        super.writeToParcel(out, flags);
        final int N = states.size();
        out.writeInt(N);
        String[] keys = new String[N];
        Bundle[] values = new Bundle[N];
        // Copying into parallel arrays keeps each key at the same index as its Bundle, so the
        // reader can pair them back up.
        for (int i = 0; i < N; i++) {
            keys[i] = states.keyAt(i);
            values[i] = states.valueAt(i);
        }
        out.writeStringArray(keys);
        out.writeTypedArray(values, 0);
    }

    /**
     * ClassLoaderCreator lets the framework pass a class loader, which is used for the superclass
     * state; the one-argument variant passes null.
     */
    public static final Parcelable.Creator<ExtendableSavedState> CREATOR =
            new ClassLoaderCreator<ExtendableSavedState>() {
                @Override
                public ExtendableSavedState createFromParcel(Parcel source,
                                                             ClassLoader loader) {
                    return new ExtendableSavedState(source, loader);
                }

                @Override
                public ExtendableSavedState createFromParcel(Parcel source) {
                    return new ExtendableSavedState(source, null);
                }

                @Override
                public ExtendableSavedState[] newArray(int size) {
                    return new ExtendableSavedState[size];
                }
            };

    private ExtendableSavedState(Parcel in, ClassLoader loader) {
        super(in, loader);
        // The count must be read first because both arrays are sized from it; a count of 0 gives
        // an empty map.
        final int N = in.readInt();
        final String[] keys = new String[N];
        in.readStringArray(keys);
        final Bundle[] values = new Bundle[N];
        in.readTypedArray(values, Bundle.CREATOR);
        // The map is presized to N. If a key repeats, the later Bundle overwrites the earlier one.
        states = new SimpleArrayMap<String, Bundle>(N);
        for (int i = 0; i < N; i++) {
            states.put(keys[i], values[i]);
        }
    }
}

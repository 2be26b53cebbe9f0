/*
 * Stores a Bundle as one Base64 string in PrefStore and reads it back. It goes through a Parcel
 * each way, and a null bundle removes the stored text.
 */
package prefs;

import android.os.Bundle;
import android.os.Parcel;
import android.util.Base64;

/** Keeps the extras of the last photo-landscape request so they can be restored later. */
public class PhotoLandscapeParams {
    private static final String KEY = "photo_landscape_params";

    /** Stores the bundle; null clears it. */
    public void save(Bundle bundle) {
        if (bundle == null) {
            PrefStore.setString(KEY, null);
            return;
        }
        Parcel parcel = Parcel.obtain();
        try {
            bundle.writeToParcel(parcel, 0);
            // NO_WRAP keeps the encoded bytes on one line, and load decodes with the same flag.
            PrefStore.setString(KEY, Base64.encodeToString(parcel.marshall(), Base64.NO_WRAP));
        } finally {
            // The parcel is recycled in finally, so it is released even when writing or encoding
            // throws.
            parcel.recycle();
        }
    }

    public Bundle load() {
        String text = PrefStore.getString(KEY, null);
        if (text == null) return null;
        byte[] bytes = Base64.decode(text, Base64.NO_WRAP);
        Parcel parcel = Parcel.obtain();
        try {
            parcel.unmarshall(bytes, 0, bytes.length);
            // unmarshall leaves the read position at the end of the data, so it is reset to 0
            // before readBundle.
            parcel.setDataPosition(0);
            // The class loader given here is the one the bundle uses to rebuild Parcelable values
            // of the app's own classes.
            return parcel.readBundle(getClass().getClassLoader());
        } finally {
            parcel.recycle();
        }
    }
}

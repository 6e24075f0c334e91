package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Reads a {@link FragmentSnapshot} back from a parcel.
 */
final class FragmentSnapshotCreator implements Parcelable.Creator {

	@Override
	public final Object createFromParcel(Parcel parcel) {
		return new FragmentSnapshot(parcel);
	}

	@Override
	public final Object[] newArray(int size) {
		return new FragmentSnapshot[size];
	}
}

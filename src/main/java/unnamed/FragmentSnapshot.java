/*
 * Holds a fragment's class name, index, container and id, tag, flags and arguments so they can be
 * written to a Parcel and rebuilt. One constructor copies these from a live fragment, and the
 * other reads them back from a parcel.
 */
package unnamed;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * 存储当前Fragment状态的快照类
 */
final class FragmentSnapshot implements Parcelable {

	public static final Parcelable.Creator CREATOR = new FragmentSnapshotCreator();
	final String className;
	final int index;
	final boolean fromLayout;
	final int containerId;
	final int fragmentId;
	final String tag;
	final boolean retainInstance;
	final boolean detached;
	final Bundle arguments;
	/**
	 * The fragment constructor leaves this null; only the parcel constructor fills it, from the
	 * last bundle.
	 */
	Bundle savedState;
	/**
	 * Set by neither constructor.
	 */
	BaseFragment fragment;

	/**
	 * Reads fields in exactly the order writeToParcel writes them, so changing one order without
	 * the other misaligns every later field; any nonzero int counts as true.
	 */
	public FragmentSnapshot(Parcel parcel) {
		className = parcel.readString();
		index = parcel.readInt();
		fromLayout = parcel.readInt() != 0;
		containerId = parcel.readInt();
		fragmentId = parcel.readInt();
		tag = parcel.readString();
		retainInstance = parcel.readInt() != 0;
		detached = parcel.readInt() != 0;
		arguments = parcel.readBundle();
		savedState = parcel.readBundle();
	}

	public FragmentSnapshot(BaseFragment fragment) {
		className = fragment.getClass().getName();
		index = fragment.index;
		fromLayout = fragment.fromLayout;
		containerId = fragment.containerId;
		fragmentId = fragment.fragmentId;
		tag = fragment.tag;
		retainInstance = fragment.retainInstance;
		detached = fragment.detached;
		arguments = fragment.arguments;
	}

	@Override
	public final int describeContents() {
		return 0;
	}

	@Override
	public final void writeToParcel(Parcel parcel, int flags) {
		parcel.writeString(className);
		parcel.writeInt(index);
		// Booleans go out as 1 for true and 0 for false.
		parcel.writeInt(!fromLayout ? 0 : 1);
		parcel.writeInt(containerId);
		parcel.writeInt(fragmentId);
		parcel.writeString(tag);
		parcel.writeInt(!retainInstance ? 0 : 1);
		parcel.writeInt(!detached ? 0 : 1);
		parcel.writeBundle(arguments);
		parcel.writeBundle(savedState);
	}
}

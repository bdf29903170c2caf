/*
 * Lets Android rebuild PluginInfo objects and typed arrays of them from a Parcel, delegating to
 * the PluginInfo(Parcel) constructor.
 */
package valledor.framework.data;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Parcelable plugin info creator.
 */
class PluginInfoCreator implements Parcelable.Creator
{
	@Override
	public PluginInfo createFromParcel(Parcel in) {
		return createPluginInfo(in);
	}

	@Override
	public Object[] newArray(int size) {
		// Returns a PluginInfo array of the requested length with all slots null.
		return newPluginInfoArray(size);
	}
	
	public PluginInfo createPluginInfo(Parcel in) {
		return new PluginInfo(in);
	}
	
	public PluginInfo[] newPluginInfoArray(int size) {
		return new PluginInfo[size];
	}
    
}

package org.selrivo.items;

import android.os.Parcelable;

/**
 * Base of the list items that MyHttpConnection hands to the screens in a Bundle
 * (putParcelableArrayList "extraArrList"); each subclass writes its own parcel and CREATOR.
 */
public abstract class ParceableObject implements Parcelable {
}

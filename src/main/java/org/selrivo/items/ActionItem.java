/*
 * Carries one selectable action row across a Parcel as an id, a title and a colour.
 */
package org.selrivo.items;

import android.os.Parcel;
import android.os.Parcelable;

/** One row of the action sheet: Id comes back as the "selected" result; color picks the row style. */
public class ActionItem extends ParceableObject {
    public int Id;
    public String title;
    public int color;

    public ActionItem(int Id, String title, int color) {
        this.Id = Id;
        this.title = title;
        this.color = color;
    }

    public static final Parcelable.Creator<ActionItem> CREATOR = new Parcelable.Creator<ActionItem>() {
        public ActionItem createFromParcel(Parcel in) {
            // Java evaluates the arguments left to right, so the reads follow writeToParcel's int,
            // String, int order; the two methods must change together.
            return new ActionItem(in.readInt(), in.readString(), in.readInt());
        }

        public ActionItem[] newArray(int size) {
            return new ActionItem[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(Id);
        dest.writeString(title);
        dest.writeInt(color);
    }
}

/*
 * Holds one user's id, names, icon and a money amount as strings, filled from a JSON object by
 * setPropertys and passed between Android components as a Parcelable. writeToParcel and CREATOR
 * must use the same field order, since a Parcel is read back by position.
 */
package org.selrivo.items;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.simple.JSONObject;
import org.selrivo.base.MyUtil;

public class UserRCItem extends ParceableObject {	
	public String userIdx = "";
	public String userName = "";
	public String userEName = "";
	public String userIcon = "";
	public String prcMoney = "";
	
	@SuppressWarnings("unchecked")
	public void setPropertys(JSONObject obj) {
		// A null object leaves all fields at their empty-string defaults.
		if( obj != null ) {			
			// The JSON key is userId, stored in userIdx.
			this.userIdx = MyUtil.getStrFromObj(obj.get("userId"));
			this.userName = MyUtil.getStrFromObj(obj.get("userName"));
			this.userIcon = MyUtil.getStrFromObj(obj.get("userIcon"));
			this.prcMoney = MyUtil.getStrFromObj(obj.get("prcMoney"));
		}
	}
	
	public int describeContents() {
		return 0;
	}

	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(this.userIdx);
		dest.writeString(this.userName);
		dest.writeString(this.userEName);
		dest.writeString(this.userIcon);
		dest.writeString(this.prcMoney);
	}

	public static final Parcelable.Creator<UserRCItem> CREATOR = new Parcelable.Creator<UserRCItem>() {
		public UserRCItem createFromParcel(Parcel in) {

			UserRCItem info = new UserRCItem();
			
			// Reads five strings in exactly the order writeToParcel wrote them.
			info.userIdx = in.readString();
			info.userName = in.readString();
			info.userEName = in.readString();
			info.userIcon = in.readString();
			info.prcMoney = in.readString();

			return info;
		}

		@Override
		public UserRCItem[] newArray(int size) {
			return new UserRCItem[size];
		}
	};
}

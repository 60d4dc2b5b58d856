/*
 * Describes one hbq member entry (id, user, icon, money, date) plus a best-feel flag, built from a
 * JSON object through setPropertys and passed between components as a Parcelable. The parcel
 * methods write and read six string fields in matching order.
 */
package org.selrivo.items;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.simple.JSONObject;
import org.selrivo.base.MyUtil;

public class hbMemberItem extends ParceableObject {
	public String hbqId = "";
	public String userIdx = "";
	public String userName = "";
	public String userIcon = "";
	public String hbqMoney = "";
	public String hbqDate = "";
	private boolean isBestFeel = false;
	
	public boolean isBestFeel() {
		return isBestFeel;
	}

	public void setIsBestFeel(boolean isBestFeel) {
		this.isBestFeel = isBestFeel;
	}

	/**
	 * Only the exact string "1" sets the flag; any other string clears it, and null leaves the
	 * current value unchanged.
	 */
	public void setIsBestFeel(String isBestFeel) {
		if( isBestFeel != null ) {
			if( isBestFeel.equals("1") ) {
				this.isBestFeel = true;	
			} else {
				this.isBestFeel = false;
			}
		}
	}

	@SuppressWarnings("unchecked")
	public void setPropertys(JSONObject obj) {
		if( obj != null ) {	
			this.hbqId = MyUtil.getStrFromObj(obj.get("hbqId"));
			this.userIdx = MyUtil.getStrFromObj(obj.get("userId"));
			this.userName = MyUtil.getStrFromObj(obj.get("userName"));
			this.userIcon = MyUtil.getStrFromObj(obj.get("userIcon"));
			this.hbqMoney = MyUtil.getStrFromObj(obj.get("hbqMoney"));
			this.hbqDate = MyUtil.getStrFromObj(obj.get("hbqDate"));
			// The flag is read from the isBestFeel key and converted by the string overload of
			// setIsBestFeel.
			this.setIsBestFeel(((String)obj.get("isBestFeel")));
		}
	}
	
	public int describeContents() {
		return 0;
	}

	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(this.hbqId);
		dest.writeString(this.userIdx);
		dest.writeString(this.userName);
		dest.writeString(this.userIcon);
		dest.writeString(this.hbqMoney);
		dest.writeString(this.hbqDate);
	}

	public static final Parcelable.Creator<hbMemberItem> CREATOR = new Parcelable.Creator<hbMemberItem>() {
		public hbMemberItem createFromParcel(Parcel in) {

			hbMemberItem info = new hbMemberItem();
			
			// Fields are read in the same order writeToParcel writes them; reordering either side
			// would shift values into the wrong fields.
			info.hbqId = in.readString();
			info.userIdx = in.readString();
			info.userName = in.readString();
			info.userIcon = in.readString();
			info.hbqMoney = in.readString();
			info.hbqDate = in.readString();

			return info;
		}

		@Override
		public hbMemberItem[] newArray(int size) {
			return new hbMemberItem[size];
		}
	};
}

/*
 * A parcelable user record with id, type, type name, name and icon, all strings, filled from JSON
 * under keys that match the field names or restored from a parcel.
 */
package org.selrivo.items;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.simple.JSONObject;
import org.selrivo.base.MyUtil;

public class CtUserItem extends ParceableObject{
	public String userId = "";
	public String userCtType = "";
    public String userCtTypeName = "";
    public String userName = "";    
    public String userIcon = "";
	
	/**
	 * Null input keeps the current values; each key is read through MyUtil.getStrFromObj.
	 */
	public void setPropertys(JSONObject obj) {
    	if(obj!=null) {
    		userId = MyUtil.getStrFromObj(obj.get("userId"));
    		userCtType = MyUtil.getStrFromObj(obj.get("userCtType"));
    		userCtTypeName = MyUtil.getStrFromObj(obj.get("userCtTypeName"));
    		userName = MyUtil.getStrFromObj(obj.get("userName"));
    		userIcon = MyUtil.getStrFromObj(obj.get("userIcon"));
	       } 
	}
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The five strings are written in the same order createFromParcel reads them, so adding a
		// field means changing both.
		dest.writeString(userId);
		dest.writeString(userCtType);
		dest.writeString(userCtTypeName);
		dest.writeString(userName);
		dest.writeString(userIcon);
	}

	public static final Parcelable.Creator<CtUserItem> CREATOR = new Parcelable.Creator<CtUserItem>() {
		// 实现从source中创建出类的实例的功能
		@Override
		public CtUserItem createFromParcel(Parcel source) {
			// Builds a fresh instance and assigns the strings directly, bypassing setPropertys.
			CtUserItem info = new CtUserItem();
			info.userId = source.readString();
			info.userCtType = source.readString();
			info.userCtTypeName = source.readString();
			info.userName = source.readString();
			info.userIcon = source.readString();
			return info;
		}

		// 创建指定长度的原始类型数组
		@Override
		public CtUserItem[] newArray(int size) {
			return new CtUserItem[size];
		}
	};

}

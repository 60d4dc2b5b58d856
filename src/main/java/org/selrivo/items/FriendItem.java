/*
 * A parcelable friend entry filled from JSON or from a parcel. Besides the profile fields it holds
 * list display state (isParent, isCheck, ivCheck) that neither setPropertys nor the parcel
 * touches.
 */
package org.selrivo.items;

import android.os.Parcel;
import android.os.Parcelable;
import android.widget.ImageView;

import org.json.simple.JSONObject;
import org.selrivo.base.MyUtil;

public class FriendItem extends ParceableObject {
    public long userIdx = 0;
    public String userName = "";
    public String userEName = "";
    public String userPhone= "";
    public String userIcon = "";    
    public String userSign = ""; 
    
    public int isNew = 0;        
    
    public String title = "";   
    public boolean isParent = false;
    
    public int isCheck = 0;
    /**
     * A view reference kept on the item; it is not parceled, so a restored copy has null here.
     */
    public ImageView ivCheck = null;
    
    public void setPropertys(JSONObject obj) {
    	if(obj!=null) {
    		// JSON keys differ from the field names: fId, fName, pyName, fIcon and fDesc feed
    		// userIdx, userName, userEName, userIcon and userSign.
    		userIdx = MyUtil.getLongFromObj(obj.get("fId"));    		
    		userName = MyUtil.getStrFromObj(obj.get("fName"));
    		// The pyName value is upper-cased, e.g. "zhang" becomes "ZHANG".
    		userEName = MyUtil.getStrFromObj(obj.get("pyName")).toUpperCase();
    		userIcon = MyUtil.getStrFromObj(obj.get("fIcon"));
    		userPhone = MyUtil.getStrFromObj(obj.get("userPhone"));
    		userSign = MyUtil.getStrFromObj(obj.get("fDesc"));    		
    		title = MyUtil.getStrFromObj(obj.get("title"));
    		
    		isNew = MyUtil.getIntFromObj(obj.get("is_new"));
    		
    		// When MyUtil.isValid rejects the name, the phone number is used as the name instead.
    		if (!MyUtil.isValid(userName))
    			userName = userPhone;
    		
    	} 
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Order must match createFromParcel; isParent, isCheck and ivCheck are not written, so
		// they come back as defaults on the other side.
		dest.writeLong(userIdx);
		dest.writeString(userName);
		dest.writeString(userEName);
		dest.writeString(userIcon);
		dest.writeString(userPhone);
		dest.writeString(userSign);
		dest.writeString(title);
		
		dest.writeInt(isNew);
	}

	public static final Parcelable.Creator<FriendItem> CREATOR = new Parcelable.Creator<FriendItem>() {
		// 实现从source中创建出类的实例的功能
		@Override
		public FriendItem createFromParcel(Parcel source) {
			
			FriendItem info = new FriendItem();
			info.userIdx = source.readLong();
			info.userName = source.readString();
			info.userEName = source.readString();
			info.userIcon = source.readString();
			info.userPhone = source.readString();
			info.userSign = source.readString();
			info.title = source.readString();
			
			info.isNew = source.readInt();
			return info;
		}

		// 创建指定长度的原始类型数组
		@Override
		public FriendItem[] newArray(int size) {
			return new FriendItem[size];
		}
	};
}

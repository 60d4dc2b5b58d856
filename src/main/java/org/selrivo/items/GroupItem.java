/*
 * A parcelable group record that combines group info from JSON with per-user state. setPropertys
 * maps JSON keys onto fields, with groupId feeding groupIdx and isPass converted from a string
 * flag; writeToParcel and the creator mirror each other field by field.
 */
package org.selrivo.items;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.simple.JSONObject;
import org.selrivo.base.MyUtil;

public class GroupItem extends ParceableObject {
    //GroupInfo
    public long groupIdx = 0;
    public long groupCode = 0;
    public String groupName = "";
    public String groupIcon = "";
    public String makeTime = "";
    public long managerId = 0;
    public String gameOption = "";

    /**
     * Not parceled, so a restored group always reads isPass as false; unreadMsgCnt is likewise
     * left out of the parcel.
     */
    private boolean isPass = false;
    
    //GroupUserState
    public int shStatus = 0;
    public int unreadMsgCnt = 0;
    
    public boolean isPass() {
		return isPass;
	}

	public void setIsPass(boolean isPass) {
		this.isPass = isPass;
	}
	
	/**
	 * Only "0" sets isPass to true; null leaves it unchanged.
	 */
	public void setIsPass(String isPass) {
		if (isPass!=null) {
			// Any other non-null string, such as "1", sets it false.
			if (isPass.equals("0")) 
				this.isPass = true;
			else
				this.isPass = false;
		}
	}

	public void setPropertys(JSONObject obj) {
    	if(obj!=null) {    	  
    		groupIdx = MyUtil.getLongFromObj(obj.get("groupId"));
    		groupCode = MyUtil.getLongFromObj(obj.get("groupCode"));
    		groupName = MyUtil.getStrFromObj(obj.get("groupName"));
    		groupIcon = MyUtil.getStrFromObj(obj.get("groupIcon"));
    		gameOption = MyUtil.getStrFromObj(obj.get("gameOption"));
    		makeTime = MyUtil.getStrFromObj(obj.get("makeTime"));
    		managerId = MyUtil.getLongFromObj(obj.get("managerId"));
    		shStatus = MyUtil.getIntFromObj(obj.get("shStatus"));    
    		
    		// The value must be a JSON string or absent; an absent key leaves isPass unchanged,
    		// while a number would fail the cast.
    		setIsPass((String) obj.get("isPass"));
    	} 
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// gameOption is written before makeTime, unlike the field declaration order; the creator
		// reads them in this same order.
		dest.writeLong(groupIdx);
		dest.writeLong(groupCode);
		dest.writeString(groupName);
		dest.writeString(groupIcon);
		dest.writeString(gameOption);
		dest.writeString(makeTime);
		dest.writeLong(managerId);
		dest.writeInt(shStatus);
	}

	public static final Parcelable.Creator<GroupItem> CREATOR = new Parcelable.Creator<GroupItem>() {
		// 实现从source中创建出类的实例的功能
		@Override
		public GroupItem createFromParcel(Parcel source) {
			
			// Rebuilt directly from the parcel; isPass and unreadMsgCnt keep their defaults.
			GroupItem info = new GroupItem();
			info.groupIdx = source.readLong();
			info.groupCode = source.readLong();
			info.groupName = source.readString();
			info.groupIcon = source.readString();
			info.gameOption = source.readString();
			info.makeTime = source.readString();
			info.managerId = source.readLong();
			info.shStatus = source.readInt();
			return info;
		}

		// 创建指定长度的原始类型数组
		@Override
		public GroupItem[] newArray(int size) {
			return new GroupItem[size];
		}
	};
}

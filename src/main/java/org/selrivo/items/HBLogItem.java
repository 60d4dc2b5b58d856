/*
 * A parcelable log entry whose six string fields are private and guarded against null: each setter
 * ignores null, so JSON keys that are absent leave the current value. recycle resets all fields to
 * empty so an instance can be refilled, and the parcel methods copy the fields in one fixed order.
 */
package org.selrivo.items;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.simple.JSONObject;

public class HBLogItem extends ParceableObject {
	private String memberIdx = "";
	private String logDate = "";
	private String ioCheck = "";
	private String logType = "";
	private String logAmount = "";
	private String logContent = "";
	public String getMemberIdx() {
		return memberIdx;
	}
	/**
	 * Ignoring null keeps every field non-null through the setters, recycle and the empty
	 * defaults.
	 */
	public void setMemberIdx(String memberIdx) {
		if(memberIdx!=null)
			this.memberIdx = memberIdx;
	}
	public String getLogDate() {
		return logDate;
	}
	public void setLogDate(String logDate) {
		if(logDate!=null)
			this.logDate = logDate;
	}
	public String getIoCheck() {
		return ioCheck;
	}
	public void setIoCheck(String ioCheck) {
		if(ioCheck!=null)
			this.ioCheck = ioCheck;
	}
	public String getLogType() {
		return logType;
	}
	public void setLogType(String logType) {
		if(logType!=null)
			this.logType = logType;
	}
	public String getLogAmount() {
		return logAmount;
	}
	public void setLogAmount(String logAmount) {
		if(logAmount!=null)
			this.logAmount = logAmount;
	}
	public String getLogContent() {
		return logContent;
	}
	public void setLogContent(String logContent) {
		if(logContent!=null)
			this.logContent = logContent;
	}
	/**
	 * Missing keys read as null and are skipped, so this merges onto existing values: an entry
	 * holding logType "2" keeps it if the JSON has no logType. A non-string value fails the cast.
	 */
	public void setPropertys(JSONObject obj){
		if(obj!=null){
			setMemberIdx((String) obj.get("memberIdx"));
			setLogDate((String) obj.get("logDate"));    		
			setIoCheck((String) obj.get("ioCheck"));
			setLogType((String) obj.get("logType"));
			setLogAmount((String) obj.get("logAmount"));
			setLogContent((String) obj.get("logContent"));
		}

	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString( memberIdx);
		dest.writeString(logDate);
		dest.writeString(ioCheck);
		dest.writeString(logType);
		dest.writeString(logAmount);
		dest.writeString(logContent);

	}  
	/**
	 * Clearing to empty rather than null keeps the non-null rule that the setters hold.
	 */
	public void recycle()
	{
		memberIdx = "";
		logDate = "";
		ioCheck = "";
		logType = "";
		logAmount = "";
		logContent = "";
	}

	public static final Parcelable.Creator<HBLogItem> CREATOR = new Parcelable.Creator<HBLogItem>() {
		// 实现从source中创建出类的实例的功能
		@Override
		public HBLogItem createFromParcel(Parcel source) {
			HBLogItem info = new HBLogItem();
			// Fields are assigned directly here, so the null guard of the setters does not apply.
			info.memberIdx = source.readString();
			info.logDate = source.readString();
			info.ioCheck = source.readString();
			info.logType = source.readString();
			info.logAmount = source.readString();
			info.logContent = source.readString();
			return info;
		}

		// 创建指定长度的原始类型数组
		@Override
		public HBLogItem[] newArray(int size) {
			return new HBLogItem[size];
		}
	};
}
